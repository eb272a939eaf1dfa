/*
 * Wraps a Material3 drawer state as a suspending function value that closes the drawer when
 * invoked.
 */
package de.valrodex.questlog.ui

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class CloseDrawer(
    private val drawerState: DrawerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the drawer's close animation finishes.
        drawerState.close()
    }
}
