package de.valrodex.questlog.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import de.valrodex.questlog.data.QuestRepository
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

/** Seeds the examples right away when there is no data yet; otherwise asks
 *  for confirmation first, noting whether today already has a plan. */
suspend fun checkExamplePlan(
    repository: QuestRepository,
    examplesPlanExists: MutableState<Boolean>,
    replaceExamplePlan: MutableState<Boolean>,
    confirmingExamples: MutableState<Boolean>,
    scope: CoroutineScope,
    onDataChanged: () -> Unit,
    snackbar: SnackbarHostState,
) {
    // With no stored data, seeding runs without a prompt.
    if (!repository.hasExistingData()) {
        seedExamples(
            scope = scope,
            repository = repository,
            onDataChanged = onDataChanged,
            snackbar = snackbar,
            started = true,
        )
    } else {
        // Uses the device's current date in its default zone.
        examplesPlanExists.value = repository.loadDayPlan(LocalDate.now()) != null
        // Cleared so an earlier choice never carries into this confirmation.
        replaceExamplePlan.value = false
        // Set last, after the values the confirmation reads.
        confirmingExamples.value = true
    }
}
