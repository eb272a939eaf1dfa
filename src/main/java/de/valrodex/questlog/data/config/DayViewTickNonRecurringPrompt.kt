package de.valrodex.questlog.data.config

/**
 * A no-argument instance has historyDefault true and completeDefault false.
 */
data class DayViewTickNonRecurringPrompt(
    /** Default true. */
    val historyDefault: Boolean = true,
    /** Default false. */
    val completeDefault: Boolean = false
)
