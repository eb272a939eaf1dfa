package de.valrodex.questlog.data.day

import java.time.LocalDate
import java.util.UUID

/**
 * The set of quests planned for a date.
 *
 * `quests` is the ordered list of focused-quest refs; the codec
 * preserves the order verbatim.
 */
data class DayPlan(
    val date: LocalDate,
    val quests: List<DayPlanQuest>,
) {
    /** Convenience accessor for callers that only need the id set. */
    val questIds: List<UUID> get() = quests.map { it.id }

    /**
     * Keeps the id order and makes one entry per id, duplicates included; titles stay null.
     */
    companion object {
        /** Build a [DayPlan] from a bare id list. `done` defaults to false. */
        fun ofIds(date: LocalDate, ids: List<UUID>): DayPlan =
            DayPlan(date, ids.map { DayPlanQuest(it) })
    }
}
