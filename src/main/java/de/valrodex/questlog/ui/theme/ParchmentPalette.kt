/*
 * Picks the fixed four-color set for each parchment palette choice. Every call for the same choice
 * returns the same shared instance from ParchmentPaletteColorTable.
 */
package de.valrodex.questlog.ui.theme

import de.valrodex.questlog.data.config.ParchmentPalette

/**
 * Returns the 4-color palette for this [ParchmentPalette].
 */
internal fun ParchmentPalette.colors(): ParchmentPaletteColors = when (this) {
    ParchmentPalette.AgedManuscript -> ParchmentPaletteColorTable.agedManuscript
    ParchmentPalette.IronGall -> ParchmentPaletteColorTable.ironGall
    ParchmentPalette.VellumGold -> ParchmentPaletteColorTable.vellumGold
    ParchmentPalette.FoxedOld -> ParchmentPaletteColorTable.foxedOld
}
