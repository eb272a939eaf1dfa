/*
 * Clears the repository's log data, then calls onDataChanged so the rest of the UI can refresh,
 * and finally posts a confirmation through toast.
 */
package de.valrodex.questlog.ui

import androidx.compose.material3.SnackbarHostState
import de.valrodex.questlog.data.QuestRepository
import kotlinx.coroutines.CoroutineScope

private suspend fun clearAllQuestsAndHistory(
    repository: QuestRepository,
    onDataChanged: () -> Unit,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
) {
    repository.clearLogData()
    onDataChanged()
    toast(scope, snackbar, "Cleared all quests & history.")
}
