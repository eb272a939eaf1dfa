package de.valrodex.questlog.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.valrodex.questlog.ui.theme.LocalThemeChrome

/** A filled button in the active theme's button shape (Material's own shape when the theme has none). */
@Composable
fun ThemeButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    Button(onClick, modifier, shape = LocalThemeChrome.current.buttonShape ?: ButtonDefaults.shape, content = content)
}

/** An outlined button in the active theme's button shape (Material's own shape when the theme has none). */
@Composable
fun ThemeOutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = ButtonDefaults.outlinedButtonColors(),
    content: @Composable RowScope.() -> Unit,
) {
    OutlinedButton(
        onClick,
        modifier,
        shape = LocalThemeChrome.current.buttonShape ?: ButtonDefaults.outlinedShape,
        colors = colors,
        content = content,
    )
}
