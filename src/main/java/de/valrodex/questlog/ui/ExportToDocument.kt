package de.valrodex.questlog.ui

import android.content.Context
import android.net.Uri

import androidx.compose.material3.SnackbarHostState

import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.archive.ArchiveScope

import kotlinx.coroutines.CoroutineScope

/**
 * Writes the full archive for [exportScope] to the document behind [uri].
 *
 * Only success vs. generic failure is surfaced to the user.
 */
internal suspend fun exportToDocument(
    scope: CoroutineScope,
    context: Context,
    uri: Uri,
    repository: QuestRepository,
    exportScope: ArchiveScope,
    appVersion: String,
    snackbar: SnackbarHostState,
) {
    val success = runCatching {
        // A null stream from the provider becomes a thrown failure, so it reports "Export failed."
        // like any other error; use closes the stream even when the export throws.
        checkNotNull(context.contentResolver.openOutputStream(uri)) { "no output stream" }.use { out ->
            repository.exportArchive(exportScope, out, appVersion)
        }
    }.isSuccess
    toast(scope, snackbar, if (success) "Exported." else "Export failed.")
}
