package de.valrodex.questlog.data.config

/**
 * Day-view checkbox tap settings:
 *  - `recurring` controls day-view taps on recurring quests.
 *  - `nonRecurring` controls day-view taps on non-recurring objectives.
 */
public data class DayViewTickSettings(
    val recurring: DayViewTickRecurringSettings = DayViewTickRecurringSettings(),
    val nonRecurring: DayViewTickNonRecurringSettings = DayViewTickNonRecurringSettings(),
)
