package de.valrodex.questlog.data.recurrence

import de.valrodex.questlog.data.model.Quest
import java.time.LocalDate
import java.time.ZoneId

/**
 * Whether this quest is due on [date]. One-shots are due on their [Quest.dueAt] date;
 * recurring quests use [RecurrenceResolver.isDue] against their [Quest.schedule], with a
 * missing start date defaulting to the creation date. A recurring quest with no schedule
 * is due every day.
 */
fun Quest.isDueOn(date: LocalDate, zone: ZoneId = ZoneId.systemDefault()): Boolean {
    if (!recurring) {
        val due = dueAt ?: return false
        // The instant is turned into a date in [zone], so the same dueAt can fall on different
        // dates in different zones.
        return due.atZone(zone).toLocalDate() == date
    }
    val sched = schedule ?: return true
    // The creation instant is turned into a date in the same [zone].
    val anchor = sched.start ?: createdAt.atZone(zone).toLocalDate()
    return RecurrenceResolver.isDue(sched, date, anchor)
}

/**
 * Whether this one-shot quest is overdue as of [date]: its [Quest.dueAt] date is already
 * in the past. Recurring quests are never overdue.
 */
fun Quest.isOverdueAsOf(date: LocalDate, zone: ZoneId = ZoneId.systemDefault()): Boolean {
    if (recurring) return false
    val due = dueAt ?: return false
    // Compares dates only: a quest due earlier today is not overdue.
    return due.atZone(zone).toLocalDate() < date
}
