package de.valrodex.questlog.ui

import android.content.Context
import android.net.Uri

import androidx.compose.material3.SnackbarHostState

import de.valrodex.questlog.data.QuestRepository

import kotlinx.coroutines.CoroutineScope

/**
 * Writes the settings to the document behind [uri] as YAML. Only success vs.
 * generic failure is surfaced.
 */
internal suspend fun exportSettingsYaml(
    context: Context,
    uri: Uri,
    repository: QuestRepository,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
) {
    val success = runCatching {
        // A null stream becomes a thrown failure caught below, and use closes the stream even when
        // writing throws.
        checkNotNull(context.contentResolver.openOutputStream(uri)) { "no output stream" }.use { out ->
            repository.exportSettingsYaml(out)
        }
    }.isSuccess
    toast(scope, snackbar, if (success) "Exported settings." else "Export failed.")
}
