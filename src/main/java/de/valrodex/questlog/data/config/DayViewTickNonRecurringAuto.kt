/*
 * Groups two day-view tick defaults: complete off, and REMOVE_MATCHING on untick.
 */
package de.valrodex.questlog.data.config

data class DayViewTickNonRecurringAuto(
    /** Default false. */
    val complete: Boolean = false,
    val onUntick: OnUntick = OnUntick.REMOVE_MATCHING
)
