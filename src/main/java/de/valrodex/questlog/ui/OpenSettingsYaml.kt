/*
 * Reads a settings YAML document through the content resolver, hands its bytes to the repository's
 * import, and turns each outcome into a snackbar message via toast. Only an applied import calls
 * onDataChanged.
 */
package de.valrodex.questlog.ui

import android.content.Context
import android.net.Uri

import androidx.compose.material3.SnackbarHostState

import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.archive.SettingsImportOutcome

import kotlinx.coroutines.CoroutineScope

/**
 * Reads a settings YAML file (capped at 4 MiB) from the document behind [uri]
 * and imports it. A failed read or import surfaces as a toast.
 */
internal suspend fun openSettingsYaml(
    context: Context,
    uri: Uri,
    repository: QuestRepository,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    onDataChanged: () -> Unit,
) {
    // A null stream from openInputStream and any exception while opening or reading both leave raw
    // null; the cap passed on is 4 * 1024 * 1024 = 4,194,304 bytes.
    val raw = runCatching {
        context.contentResolver.openInputStream(uri)?.use { input ->
            readCappedBytes(input, 4 * 1024 * 1024)
        }
    }.getOrNull()

    if (raw == null) {
        toast(scope, snackbar, "Couldn't read that file — it may be too large or damaged.")
        return
    }
    // An exception thrown by the import becomes null and reaches the null branch, unlike Invalid,
    // which carries its own reason.
    val imported = runCatching { repository.importSettingsYaml(raw) }.getOrNull()
    when (imported) {
        SettingsImportOutcome.Applied -> {
            // Of the outcomes, only Applied calls onDataChanged, and it does so before the toast.
            onDataChanged()
            toast(scope, snackbar, "Settings imported.")
        }
        SettingsImportOutcome.TooNew ->
            toast(scope, snackbar, "Those settings are from a newer version of Quest Log.")
        is SettingsImportOutcome.Invalid ->
            toast(scope, snackbar, "Not a valid settings file: ${imported.reason}")
        null -> toast(scope, snackbar, "Couldn't read that file — it may be damaged.")
    }
}
