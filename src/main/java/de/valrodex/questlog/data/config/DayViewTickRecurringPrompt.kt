package de.valrodex.questlog.data.config

/**
 * Prompt-mode settings for day-view taps on recurring quests.
 */
public data class DayViewTickRecurringPrompt(
    val historyDefault: Boolean = true,
)
