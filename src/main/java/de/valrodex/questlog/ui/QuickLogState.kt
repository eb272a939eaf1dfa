package de.valrodex.questlog.ui

import de.valrodex.questlog.data.model.Quest

/**
 * Snapshot of what the quick-log sheet needs: the quest, its still-open
 * objectives and where each of them sits in the quest's full objective list.
 */
data class QuickLogState(
    /** The quest the sheet is logging for. */
    val quest: Quest,
    /** The quest's still-open objective texts, for the picker. */
    val openObjectiveTexts: List<String>,
    /** Each [openObjectiveTexts] entry's index back into the quest's unfiltered objective list, parallel to [openObjectiveTexts]. */
    val openObjectiveOriginalIndices: List<Int>,
    /** Whether the sheet shows the checkbox for completing the quest. */
    val showCompleteCheckbox: Boolean,
)
