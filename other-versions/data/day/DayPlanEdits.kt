package de.valrodex.questlog.data.day

import java.util.UUID

/**
 * Pure helpers for editing a day's plan: the to-do checklist and quest ticks.
 */
object DayPlanEdits {
    /** Carrying over a fresh day: only the unchecked to-dos; checked ones are considered done and dropped. */
    fun carryOverItems(prior: DayPlan?): List<DayPlanItem> =
        (prior?.items ?: emptyList()).filterNot { it.done }

    /**
     * An id not in the plan leaves the quests unchanged.
     */
    fun setQuestDone(plan: DayPlan, id: UUID, done: Boolean): DayPlan =
        plan.copy(quests = plan.quests.map { if (it.id == id) it.copy(done = done) else it })

    /** Removes a quest from the day's picks. */
    fun removeQuest(plan: DayPlan, id: UUID): DayPlan =
        plan.copy(quests = plan.quests.filterNot { it.id == id })

    fun setItemDone(plan: DayPlan, id: UUID, done: Boolean): DayPlan =
        plan.copy(items = plan.items.map { if (it.id == id) it.copy(done = done) else it })

    /**
     * Delegates to the list overloads below.
     */
    fun removeItem(plan: DayPlan, id: UUID): DayPlan =
        plan.copy(items = removeItem(plan.items, id))

    /**
     * Blank text removes the item instead of storing an empty to-do.
     */
    fun editItem(
        plan: DayPlan,
        id: UUID,
        text: String,
    ): DayPlan = plan.copy(items = editItem(plan.items, id, text))

    /**
     * Puts a removed to-do back at [index] (clamped). A no-op if an item with that id is already present.
     */
    fun reinsertItem(
        plan: DayPlan,
        item: DayPlanItem,
        index: Int,
    ): DayPlan {
        // Keeps ids unique, so repeating an undo cannot duplicate the item.
        if (plan.items.any { it.id == item.id }) return plan
        val list = plan.items.toMutableList()
        // Clamping turns an index of 7 on 3 items into 3, appending at the end; negative indexes
        // insert first.
        list.add(index.coerceIn(0, list.size), item)
        return plan.copy(items = list)
    }

    /**
     * Blank text returns the list unchanged; otherwise the text is stored trimmed under a fresh
     * random id unless one is given.
     */
    fun addItem(
        items: List<DayPlanItem>,
        text: String,
        id: UUID = UUID.randomUUID(),
    ): List<DayPlanItem> = if (text.isBlank()) items else items + DayPlanItem(id = id, text = text.trim())

    fun removeItem(
        items: List<DayPlanItem>,
        id: UUID,
    ): List<DayPlanItem> = items.filterNot { it.id == id }

    /** Edits a to-do's text, trimming it; blanking the text removes the item. */
    fun editItem(
        items: List<DayPlanItem>,
        id: UUID,
        text: String,
    ): List<DayPlanItem> =
        if (text.isBlank()) {
            removeItem(items, id)
        } else {
            items.map { if (it.id == id) it.copy(text = text.trim()) else it }
        }
}
