package de.valrodex.questlog.ui.theme

import androidx.compose.ui.graphics.Color

/** The shared Wasteland palette colors. */
data class WastelandPaletteColors(
    val bright: Color,
    val dim: Color,
    val dark: Color,
    val surface: Color,
)
