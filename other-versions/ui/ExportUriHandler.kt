/*
 * Turns exportToUri into a callback taking only a Uri, capturing the other arguments when built.
 */
package de.valrodex.questlog.ui

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import de.valrodex.questlog.data.QuestRepository
import kotlinx.coroutines.CoroutineScope

/**
 * The Uri, even null, is forwarded unchanged.
 */
internal fun ExportUriHandler(
    scope: CoroutineScope,
    onDone: () -> Unit,
    context: Context,
    snackbarState: SnackbarHostState,
    repository: QuestRepository,
): (Uri?) -> Unit = { uri ->
    exportToUri(scope, onDone, context, snackbarState, repository, uri)
}
