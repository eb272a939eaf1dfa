/*
 * Suspends until the given drawer state has opened its drawer.
 */
package de.valrodex.questlog.ui

import androidx.compose.material3.DrawerState

internal suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
