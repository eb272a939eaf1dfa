package de.valrodex.questlog.ui

import de.valrodex.questlog.data.day.DayPlan
import de.valrodex.questlog.data.model.Quest

/**
 * Snapshot model for the tick-done dialog.
 */
internal data class TickDialogState(
    val quest: Quest,
    val plan: DayPlan,
    val prefill: String,
    val openObjectiveTexts: List<String>,
    val openObjectiveOriginalIndices: List<Int>,
    val showCompleteCheckbox: Boolean,
    val completeCheckboxDefault: Boolean,
    val historyEntryDefault: Boolean,
)
