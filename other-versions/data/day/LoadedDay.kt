package de.valrodex.questlog.data.day

import java.time.LocalDate
import java.util.UUID

/**
 * The day shown in the UI: its stored [plan], or, when nothing is stored yet, the unchecked to-dos carried over from
 * the latest prior plan. [isCurrent] tells whether it equals "now".
 */
data class LoadedDay(
    val date: LocalDate,
    val plan: DayPlan?,
    val carried: List<DayPlanItem> = emptyList(),
) {
    /**
     * The caller decides what "today" is; rollover is not applied here.
     */
    fun isCurrent(today: LocalDate) = date == today

    /** The day's to-dos — the stored list, or the carried-over list that becomes it once planned. */
    val items: List<DayPlanItem> get() = plan?.items ?: carried

    /** Builds a plan picking [ids] in order, reusing existing picks and titling new ones with [titleOf]. */
    fun withPicked(
        ids: List<UUID>,
        items: List<DayPlanItem>,
        titleOf: (UUID) -> String,
    ): DayPlan {
        // Reusing existing picks keeps their done flag and title. Picks missing from ids are
        // dropped.
        val existing = plan?.quests.orEmpty().associateBy { it.id }
        return DayPlan(date, ids.map { existing[it] ?: DayPlanQuest(id = it, title = titleOf(it)) }, items)
    }

    /** Tops up with newly picked quests, keeping existing picks in their original order. */
    fun withAdded(
        ids: List<UUID>,
        items: List<DayPlanItem>,
        titleOf: (UUID) -> String,
    ): DayPlan {
        val current = plan?.quests.orEmpty()
        val present = current.mapTo(HashSet()) { it.id }
        // Quests already picked are skipped, so existing entries keep their state and position.
        val added = ids.filterNot(present::contains).map { DayPlanQuest(id = it, title = titleOf(it)) }
        return DayPlan(date, current + added, items)
    }

    /** Materializes and appends a newly created quest, seeding the rest from the carried defaults when nothing is stored yet. */
    fun withNewQuest(
        id: UUID,
        title: String,
    ): DayPlan {
        // With nothing stored, the carried to-dos become the stored items of the new plan.
        val base = plan ?: DayPlan(date, emptyList(), carried)
        return base.copy(quests = base.quests + DayPlanQuest(id = id, title = title))
    }

    companion object {
        /** Resolves the day the UI shows: [dayPlan] as stored, or — when nothing is stored — [previousPlan]'s carry-over defaults. */
        fun of(
            date: LocalDate,
            dayPlan: DayPlan?,
            previousPlan: DayPlan?,
        ): LoadedDay =
            if (dayPlan != null) {
                // The stored plan's date is overwritten with the requested date.
                LoadedDay(date, dayPlan.copy(date = date))
            } else {
                // Only unchecked to-dos of previousPlan carry over; no quests do.
                LoadedDay(date, null, carried = DayPlanEdits.carryOverItems(previousPlan))
            }
    }
}

/** Nulls a [day] that isn't [today]. */
fun takeIfCurrent(
    day: LoadedDay?,
    today: LocalDate,
): LoadedDay? = day?.takeIf { it.isCurrent(today) }
