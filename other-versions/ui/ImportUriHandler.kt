/*
 * Turns importFromUri into a callback taking only a Uri; all other arguments are captured when
 * built.
 */
package de.valrodex.questlog.ui

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import de.valrodex.questlog.data.QuestRepository
import kotlinx.coroutines.CoroutineScope

/**
 * The session MutableState is passed itself, not its value.
 */
internal fun ImportUriHandler(
    scope: CoroutineScope,
    state: MutableState<de.valrodex.questlog.data.ImportSession?>,
    context: Context,
    repository: QuestRepository,
    name: String,
    snackbarState: SnackbarHostState,
): (Uri?) -> Unit = { uri ->
    importFromUri(scope, state, context, repository, name, snackbarState, uri)
}
