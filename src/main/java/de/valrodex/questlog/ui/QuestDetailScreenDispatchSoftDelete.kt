/*
 * Shows an undo snackbar for the soft-deleted entry at idx and then settles that delete. Undo
 * clears the pending state without committing, while dismissal clears it and commits.
 */
package de.valrodex.questlog.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal suspend fun dispatchSoftDeleteSnackbar(
    snackbarHostState: SnackbarHostState,
    idx: Int,
    commitPendingDelete: (Int) -> Unit,
    pendingDeleteIndex: MutableState<Int?>,
    pendingJob: MutableState<Job?>,
) {
    // This suspends until the user taps Undo or the short duration runs out; if the coroutine is
    // cancelled, nothing below runs.
    val result = snackbarHostState.showSnackbar(
        message = "Entry deleted",
        actionLabel = "Undo",
        withDismissAction = false,
        duration = SnackbarDuration.Short,
    )
    // If this entry is no longer the pending delete, drop the snackbar result silently.
    if (pendingDeleteIndex.value != idx) return
    when (result) {
        SnackbarResult.ActionPerformed -> {
            pendingDeleteIndex.value = null
            pendingJob.value = null
        }
        // Both fields are cleared before the commit, so the state already reads as having no
        // pending delete when commitPendingDelete runs.
        SnackbarResult.Dismissed -> {
            pendingDeleteIndex.value = null
            pendingJob.value = null
            commitPendingDelete(idx)
        }
    }
}
