package de.valrodex.questlog.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.archive.ArchiveImporter
import de.valrodex.questlog.data.archive.ConflictStrategy
import kotlinx.coroutines.launch

/**
 * The backup-zip import: the returned function opens the document picker; the picked archive is
 * checked first ([QuestRepository.preflightImport]), its content shown in a prompt ([ImportPrompt]),
 * and, with data already present, a [ConflictStrategy] chosen. [onImported] runs after a written
 * import; every outcome is told through [onMessage].
 */
@Composable
fun rememberZipImport(
    repository: QuestRepository,
    onImported: () -> Unit,
    onMessage: (String) -> Unit,
): () -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var prompt by remember { mutableStateOf<ImportPrompt?>(null) }
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) {
            onMessage("No file chosen.")
            return@rememberLauncherForActivityResult
        }
        scope.launch {
            runCatching {
                val bytes = checkNotNull(context.contentResolver.openInputStream(uri)) { "Could not open the file." }
                    .use { readCappedBytes(it, ArchiveImporter.DEFAULT_MAX_TOTAL_BYTES.toInt()) }
                ImportPrompt(bytes, repository.preflightImport(bytes), repository.hasExistingData())
            }.onSuccess { p ->
                when {
                    p.pre.blocked -> onMessage("This backup is from a newer version of Quest Log.")
                    p.pre.isEmpty -> onMessage("That file is no Quest Log backup.")
                    else -> prompt = p
                }
            }.onFailure { onMessage("Import failed: ${it.message}") }
        }
    }

    prompt?.let { p ->
        fun apply(strategy: ConflictStrategy) {
            prompt = null
            scope.launch {
                runCatching { repository.applyImport(p.bytes, strategy) }
                    .onSuccess {
                        onImported()
                        onMessage("Imported ${it.questsWritten} quests and ${it.dayPlansWritten} day plans.")
                    }
                    .onFailure { onMessage("Import failed: ${it.message}") }
            }
        }
        AlertDialog(
            onDismissRequest = { prompt = null },
            title = { Text("Import backup?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Quests: ${p.pre.questCount}")
                    Text("Day plans: ${p.pre.dayPlanCount}")
                    Text("Settings: ${if (p.pre.hasConfig) "yes" else "no"}")
                    if (p.pre.upgradeCount > 0) Text("Files from an older version: ${p.pre.upgradeCount}")
                    if (p.pre.corrupt.isNotEmpty()) Text("Unreadable files, skipped: ${p.pre.corrupt.size}")
                    if (p.pre.unknownCategoryKeys.isNotEmpty()) {
                        Text("Unknown categories: ${p.pre.unknownCategoryKeys.joinToString(", ")}")
                    }
                    if (p.hasExistingData) Text("This device already holds quests. What happens to them?")
                }
            },
            confirmButton = {
                if (p.hasExistingData) {
                    Column {
                        TextButton(onClick = { apply(ConflictStrategy.PURGE) }) { Text("Replace everything") }
                        TextButton(onClick = { apply(ConflictStrategy.REPLACE) }) { Text("Overwrite matching files") }
                        TextButton(onClick = { apply(ConflictStrategy.KEEP) }) { Text("Keep existing files") }
                    }
                } else {
                    TextButton(onClick = { apply(ConflictStrategy.REPLACE) }) { Text("Import") }
                }
            },
            dismissButton = { TextButton(onClick = { prompt = null }) { Text("Cancel") } },
        )
    }
    return { pick.launch(arrayOf("application/zip", "application/octet-stream")) }
}
