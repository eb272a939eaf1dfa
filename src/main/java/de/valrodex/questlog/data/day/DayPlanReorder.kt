package de.valrodex.questlog.data.day

import java.util.UUID

/**
 * Reorders a [DayPlan]'s quests to match a drag gesture — pure data, no I/O.
 */
object DayPlanReorder {
    /**
     * Returns [plan] with its quests reordered to match [orderedIds]: ids present in the plan move
     * to that position; ids missing from the plan are skipped; plan quests that are missing from
     * (or duplicated in) [orderedIds] keep their relative order and are appended at the end, so no
     * entry can ever be lost.
     */
    fun apply(
        plan: DayPlan,
        orderedIds: List<UUID>,
    ): DayPlan {
        // A plan id that does not occur in orderedIds has no entry in seen, so the second pass
        // below appends it.
        val byId = plan.quests.associateBy { it.id }
        val seen = HashSet<UUID>()
        val reordered = ArrayList<DayPlanQuest>(plan.quests.size)
        for (id in orderedIds) {
            // seen.add returns false for the second and later occurrences of a duplicate id.
            val quest = byId[id] ?: continue
            if (seen.add(id)) reordered.add(quest)
        }
        // Appends quests that were not placed above, in plan order; e.g. quests A,B,C with
        // orderedIds [C, X, C] gives C,A,B.
        for (quest in plan.quests) {
            if (quest.id !in seen) reordered.add(quest)
        }
        return plan.copy(quests = reordered)
    }
}
