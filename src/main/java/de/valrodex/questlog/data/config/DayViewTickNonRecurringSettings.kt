/*
 * Combines an interaction mode, defaulting to AUTO_WITH_ENTRY, with prompt and auto settings, each
 * also defaulted.
 */
package de.valrodex.questlog.data.config

data class DayViewTickNonRecurringSettings(
    val mode: InteractionMode = InteractionMode.AUTO_WITH_ENTRY,
    val prompt: DayViewTickNonRecurringPrompt = DayViewTickNonRecurringPrompt(),
    val auto: DayViewTickNonRecurringAuto = DayViewTickNonRecurringAuto()
)
