/*
 * Builds the navigation drawer's sheet: a title, then one item per destination screen, each
 * highlighted when the shared screen state matches it. Tapping an item closes the drawer and
 * writes the new screen into that state. The sheet's background uses the backdrop's solid color
 * with an alpha picked from the active theme and user settings, and its content color comes from
 * the backdrop. All items share one shape taken from the theme chrome. The caller owns settings,
 * screenState and drawerState; this composable only reads settings.
 */
package de.valrodex.questlog.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.data.config.UserSettings
import de.valrodex.questlog.ui.theme.LocalThemeChrome
import de.valrodex.questlog.ui.theme.Theme
import de.valrodex.questlog.ui.theme.ThemeBackdropParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reads settings.value and screenState.value during composition, so a change to either recomposes
 * the sheet and moves the highlight. The scope must outlive the click handlers, because each tap
 * launches the drawer close on it.
 */
@Composable
internal fun DrawerSheetContent(
    activeTheme: Theme,
    backdrop: ThemeBackdropParams,
    settings: MutableState<UserSettings>,
    scope: CoroutineScope,
    drawerState: DrawerState,
    screenState: MutableState<Screen>,
) {
    // Parchment is always fully opaque. Wasteland uses its own background image's sidebarAlpha,
    // and every other theme falls back to the Nordic setting. coerceIn clamps stored values
    // outside the range, so 1.4 becomes 1 and -0.2 becomes 0.
    val sidebarAlpha = (when (activeTheme) {
        is Theme.Parchment -> 1f
        is Theme.Wasteland -> settings.value.appearance.wastelandBackgroundImage.sidebarAlpha
        else -> settings.value.appearance.nordicBackgroundImage.sidebarAlpha
    }).coerceIn(0f, 1f)
    // copy keeps the backdrop color's RGB and replaces only its alpha, so at 0.5 the sheet lets
    // half of what lies behind it show through.
    ModalDrawerSheet(
        drawerContainerColor = backdrop.effectiveSolidBackground.copy(alpha = sidebarAlpha),
        drawerContentColor = backdrop.effectiveOnSurface,
    ) {
        Spacer(Modifier.height(12.dp))
        Text("Quest Log", style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(start = 28.dp, top = 8.dp, bottom = 16.dp))
        // A null buttonShape from the theme chrome falls back to CircleShape, and every item below
        // reuses this one value.
        val sidebarShape = LocalThemeChrome.current.buttonShape ?: CircleShape
        // Closes the drawer and switches to the given screen.
        fun go(s: Screen) { scope.launch { drawerState.close() }; screenState.value = s }
        // go sets screenState at once, while close runs as a suspending animation in a coroutine,
        // so the new screen starts composing before the drawer has finished closing.
        NavigationDrawerItem(
            label = { Text("Quest myList") },
            selected = screenState.value == Screen.List,
            onClick = { go(Screen.List) },
            modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
            shape = sidebarShape,
        )
        NavigationDrawerItem(
            label = { Text("Today") },
            selected = screenState.value == Screen.Today,
            onClick = { go(Screen.Today) },
            modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
            shape = sidebarShape,
        )
        // This is null on any screen other than Settings, so none of the three settings items
        // highlights there. The comparisons look only at page, so deepLinked plays no part in the
        // highlight.
        val settingsPage = (screenState.value as? Screen.Settings)?.page
        NavigationDrawerItem(
            label = { Text("Setting") },
            selected = settingsPage == SettingsPage.Index,
            onClick = { go(Screen.Settings(SettingsPage.Index)) },
            modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
            shape = sidebarShape,
        )
        // General and Appearance are opened with deepLinked = true, unlike the Index entry above.
        NavigationDrawerItem(
            label = { Text("General") },
            selected = settingsPage == SettingsPage.General,
            onClick = { go(Screen.Settings(SettingsPage.General, deepLinked = true)) },
            modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
            shape = sidebarShape,
        )
        NavigationDrawerItem(
            label = { Text("Appearance") },
            selected = settingsPage == SettingsPage.Appearance,
            onClick = { go(Screen.Settings(SettingsPage.Appearance, deepLinked = true)) },
            modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
            shape = sidebarShape,
        )
        // Matched by type, so any CategoryEditor highlights this item whatever its deepLinked
        // value.
        NavigationDrawerItem(
            label = { Text("Category Editor") },
            selected = screenState.value is Screen.CategoryEditor,
            onClick = { go(Screen.CategoryEditor(deepLinked = true)) },
            modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
            shape = sidebarShape,
        )
        // Data, What's new and About compare with ==, so each highlights only when screenState
        // holds that exact value.
        NavigationDrawerItem(
            label = { Text("Data") },
            selected = screenState.value == Screen.Data,
            onClick = { go(Screen.Data) },
            modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
            shape = sidebarShape,
        )
        NavigationDrawerItem(
            label = { Text("What's new") },
            selected = screenState.value == Screen.WhatsNew,
            onClick = { go(Screen.WhatsNew) },
            modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
            shape = sidebarShape,
        )
        NavigationDrawerItem(
            label = { Text("About") },
            selected = screenState.value == Screen.About,
            onClick = { go(Screen.About) },
            modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
            shape = sidebarShape,
        )
    }
}
