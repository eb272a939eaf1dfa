package de.valrodex.questlog.data.day

import de.valrodex.questlog.data.model.QuestEvent
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/**
 * Index of the last entry whose note is one of [notes] and whose logical day under [rollover] is [day], or `-1` if
 * there is none.
 */
fun lastAutoTickEntryIndex(
    events: List<QuestEvent>,
    notes: Set<String>,
    day: LocalDate,
    rollover: LocalTime,
    zone: ZoneId = ZoneId.systemDefault(),
): Int {
    // Scanning backwards returns the latest match and stops at the first hit.
    for (i in events.indices.reversed()) {
        val event = events[i]
        // The match is on the logical day from logicalToday under rollover, not on the calendar
        // date of event.at.
        if (event.note in notes && logicalToday(rollover, zone, event.at) == day) return i
    }
    return -1
}
