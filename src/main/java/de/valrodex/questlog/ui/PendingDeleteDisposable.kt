package de.valrodex.questlog.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * Flush an in-flight soft-delete when the composable leaves the composition.
 * Cancels the pending snackbar coroutine and commits the delete immediately.
 */
internal class PendingDeleteDisposable(
    private val commitPendingDelete: (Int) -> Unit,
    private val pendingDeleteIndex: MutableState<Int?>,
    private val pendingJob: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Read before cancelling so this entry is committed here, because the cancelled snackbar
        // coroutine never reaches its own commit.
        val idx = pendingDeleteIndex.value
        pendingJob.value?.cancel()
        if (idx != null) {
            commitPendingDelete(idx)
        }
    }
}
