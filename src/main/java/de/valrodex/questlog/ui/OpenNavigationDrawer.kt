/*
 * Opens the Material 3 drawer, suspending until its open animation completes.
 */
package de.valrodex.questlog.ui

suspend fun openNavigationDrawer(drawerState: androidx.compose.material3.DrawerState) {
    drawerState.open()
}
