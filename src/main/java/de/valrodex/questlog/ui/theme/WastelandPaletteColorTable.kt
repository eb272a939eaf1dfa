/*
 * Holds one shared WastelandPaletteColors instance per palette; WastelandPalette.colors() returns
 * these, so every caller choosing the same palette gets the same object.
 */
package de.valrodex.questlog.ui.theme

import androidx.compose.ui.graphics.Color

object WastelandPaletteColorTable {
    /**
     * Each color is a 32-bit ARGB literal; the leading FF makes it fully opaque.
     */
    val Green = WastelandPaletteColors(
        bright = Color(0xFF00FE0A),
        dim = Color(0xFF0A8810),
        dark = Color(0xFF050B05),
        surface = Color(0xFF0C1A0A),
    )
    val Amber = WastelandPaletteColors(
        bright = Color(0xFFFFC54A),
        dim = Color(0xFFA07F2A),
        dark = Color(0xFF0F0A05),
        surface = Color(0xFF1A1209),
    )
    val Monochrome = WastelandPaletteColors(
        bright = Color(0xFFE6DCB5),
        dim = Color(0xFFA89B7A),
        dark = Color(0xFF0A0908),
        surface = Color(0xFF161512),
    )
    val Blue = WastelandPaletteColors(
        bright = Color(0xFF7DD9FF),
        dim = Color(0xFF3F8AAA),
        dark = Color(0xFF080A0E),
        surface = Color(0xFF0F121C),
    )
}
