package de.valrodex.questlog.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Palette data for the image-style parchment theme (see [colors]).
 */
data class ParchmentPaletteColors(
    val paper: Color,
    val surface: Color,
    val ink: Color,
    val accent: Color,
)
