package de.valrodex.questlog.data.day

import java.util.UUID

/**
 * One focused-quest ref in a [DayPlan]. The [title] is an optional
 * cached label.
 *
 * [done] is the per-entry completion flag. Defaults to false.
 */
data class DayPlanQuest(
    val id: UUID,
    val done: Boolean = false,
    val title: String? = null,
)
