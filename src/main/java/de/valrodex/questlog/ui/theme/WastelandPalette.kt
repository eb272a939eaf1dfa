/*
 * Maps each WastelandPalette setting to its fixed color set.
 */
package de.valrodex.questlog.ui.theme

import de.valrodex.questlog.data.config.WastelandPalette

/**
 * Exhaustive when: a new palette value won't compile until mapped here.
 */
fun WastelandPalette.colors(): WastelandPaletteColors = when (this) {
    WastelandPalette.Green -> WastelandPaletteColorTable.Green
    WastelandPalette.Amber -> WastelandPaletteColorTable.Amber
    WastelandPalette.Monochrome -> WastelandPaletteColorTable.Monochrome
    WastelandPalette.Blue -> WastelandPaletteColorTable.Blue
}
