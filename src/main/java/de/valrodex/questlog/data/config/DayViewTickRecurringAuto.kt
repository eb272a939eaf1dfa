/*
 * Holds one day-view tick setting, onUntick, defaulting to REMOVE_MATCHING.
 */
package de.valrodex.questlog.data.config

data class DayViewTickRecurringAuto(
    val onUntick: OnUntick = OnUntick.REMOVE_MATCHING
)
