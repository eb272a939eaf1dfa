package de.valrodex.questlog.ui.theme

import androidx.compose.ui.graphics.Color

/** Colors for a row: its palette, a tinted dark color and the phosphor alpha. */
data class WastelandRowColors(
    val palette: WastelandPaletteColors,
    val tintedDark: Color,
    val rowPhosphorAlpha: Float,
)
