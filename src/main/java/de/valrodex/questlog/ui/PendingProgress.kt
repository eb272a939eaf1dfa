package de.valrodex.questlog.ui

import de.valrodex.questlog.data.model.Quest

/**
 * With every default left as is, the dialog shows only the history-entry checkbox, and it starts
 * ticked.
 */
data class PendingProgress(
    val title: String,
    val prefill: String,
    val apply: (Quest) -> Quest,
    /** Whether the dialog shows the "complete" checkbox. */
    val showCompleteCheckbox: Boolean = false,
    val completeCheckboxDefault: Boolean = false,
    /** Whether the dialog shows the history-entry checkbox. */
    val showHistoryEntryCheckbox: Boolean = true,
    /** Whether that checkbox starts ticked. */
    val historyEntryCheckboxDefault: Boolean = true,
)
