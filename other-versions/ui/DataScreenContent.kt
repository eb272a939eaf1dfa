/*
 * Lays out the data-management screen as one scrolling column of sections for export, import,
 * example data and clearing. Each button only starts work that lives elsewhere. The export buttons
 * pass an ArchiveScope to startExport together with the document launcher and the pending-scope
 * state. The settings buttons launch their file pickers, and the examples button runs
 * fillExamplesBlock in a coroutine on the given scope. The clear button only raises the
 * confirmingClear flag. The caller supplies every launcher and state holder through the
 * constructor, so the flags written here are shared with whatever else reads them.
 */
package de.valrodex.questlog.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.archive.ArchiveScope
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class DataScreenContent(
    private val createDocument: ManagedActivityResultLauncher<String, Uri?>,
    private val createSettingsYaml: ManagedActivityResultLauncher<String, Uri?>,
    private val launchZipImport: () -> Unit,
    private val openSettingsYaml: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val scope: CoroutineScope,
    private val repository: QuestRepository,
    private val onDataChanged: () -> Unit,
    private val pendingExportScope: MutableState<ArchiveScope?>,
    private val examplesPlanExists: MutableState<Boolean?>,
    private val replaceExamplePlan: MutableState<Boolean>,
    private val confirmingExamples: MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
    private val confirmingClear: MutableState<Boolean>,
) {
    /**
     * Called like a composable function with the outer content padding, which is applied before
     * scrolling.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Modifier order matters: the outer padding sits outside verticalScroll and stays fixed,
        // while the 8.dp vertical padding comes after it and scrolls with the buttons.
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            DataSectionHeader("Export")
            DataHelperText("Save a backup you can keep or move to another device. Quests and history go in a ZIP; settings export as a plain .yml file.")
            // These three buttons differ only in the ArchiveScope they pass (FULL, LOG_DATA or
            // QUESTS_ONLY), which is stored through pendingExportScope for the export that
            // follows.
            ActionButton("Export everything", onClick = {
                startExport(createDocument, pendingExportScope, ArchiveScope.FULL)
            })
            ActionButton("Export quests & history", onClick = {
                startExport(createDocument, pendingExportScope, ArchiveScope.LOG_DATA)
            })
            ActionButton("Export quests only (no history)", onClick = {
                startExport(createDocument, pendingExportScope, ArchiveScope.QUESTS_ONLY)
            })
            // The suggested file name embeds today's LocalDate in its ISO year-month-day form.
            ActionButton("Export settings (.yml)", onClick = {
                createSettingsYaml.launch("questlog-settings-${LocalDate.now()}.yml")
            })
            DataSectionHeader("Import")
            DataHelperText("Restore a ZIP exported above (you choose how it merges), or load settings from a .yml file.")
            ActionButton("Import from a ZIP…", onClick = { launchZipImport() })
            ActionButton("Import settings from a .yml…", onClick = {
                openSettingsYaml.launch(arrayOf("*/*"))
            })
            DataSectionHeader("Examples")
            DataHelperText("Add a set of demo quests and a day plan to explore the app. If you already have data, you'll be asked first.")
            // onClick is not a coroutine context, so the work is launched on scope;
            // fillExamplesBlock also receives that scope along with the state it reads and writes.
            ActionButton("Fill with example quests", onClick = {
                scope.launch {
                    fillExamplesBlock(repository, examplesPlanExists, replaceExamplePlan, confirmingExamples, scope, onDataChanged, snackbar)
                }
            })
            DataSectionHeader("Danger zone")
            DataHelperText("Deletes every quest and day plan. Settings are kept. This can't be undone.")
            // Nothing is deleted on this tap; it only sets confirmingClear to true.
            ActionButton("Clear all quests & history", danger = true, onClick = { confirmingClear.value = true })
        }
    }
}
