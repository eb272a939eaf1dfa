package de.valrodex.questlog.ui.components

import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.runtime.Composable
import de.valrodex.questlog.ui.theme.LocalThemeChrome

/**
 * The floating action button in the active theme's button shape. Its container is the scheme's
 * primaryContainer, which QuestLogTheme fades by the Nordic FAB alpha.
 */
@Composable
fun ThemeFab(onClick: () -> Unit, content: @Composable () -> Unit) {
    FloatingActionButton(
        onClick = onClick,
        shape = LocalThemeChrome.current.buttonShape ?: FloatingActionButtonDefaults.shape,
        content = content,
    )
}
