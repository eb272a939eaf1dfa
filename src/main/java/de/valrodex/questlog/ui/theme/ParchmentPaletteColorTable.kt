/*
 * Holds one fixed paper, surface, ink and accent set per parchment palette. Each set is built once
 * as a singleton value and handed out by colors().
 */
package de.valrodex.questlog.ui.theme

import androidx.compose.ui.graphics.Color

// 4-color palettes for image-style parchment, looked up by colors().
internal object ParchmentPaletteColorTable {
    /**
     * These are the same four values as ParchmentCream, ParchmentCreamDim, ParchmentSepia and
     * ParchmentWaxCrimson in Color.kt.
     */
    val agedManuscript = ParchmentPaletteColors(
        paper = Color(0xFFF0E0BD),
        surface = Color(0xFFE6D2A6),
        ink = Color(0xFF3A2818),
        accent = Color(0xFF8B2F2A),
    )
    val ironGall = ParchmentPaletteColors(
        paper = Color(0xFFE8DCC4),
        surface = Color(0xFFD8CCB2),
        ink = Color(0xFF1A1814),
        accent = Color(0xFFB89A3D),
    )
    val vellumGold = ParchmentPaletteColors(
        paper = Color(0xFFEBD79A),
        surface = Color(0xFFDCC383),
        ink = Color(0xFF4B3520),
        accent = Color(0xFF9C7C2A),
    )
    /**
     * This set has the darkest paper of the four, with the surface a step darker still.
     */
    val foxedOld = ParchmentPaletteColors(
        paper = Color(0xFFD9C29A),
        surface = Color(0xFFC8AE82),
        ink = Color(0xFF52382A),
        accent = Color(0xFF7A3528),
    )
}
