package de.valrodex.questlog.data.config

/**
 * Config for day-view taps on recurring quests. Defaults to
 * [InteractionMode.AUTO_WITH_ENTRY].
 */
public data class DayViewTickRecurringSettings(
    val mode: InteractionMode = InteractionMode.AUTO_WITH_ENTRY,
    val prompt: DayViewTickRecurringPrompt = DayViewTickRecurringPrompt(),
    val auto: DayViewTickRecurringAuto = DayViewTickRecurringAuto(),
)
