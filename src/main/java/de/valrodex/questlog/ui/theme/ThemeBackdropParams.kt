package de.valrodex.questlog.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Aufgelöste Hintergrund-Parameter des aktiven Themes: optionales
 * Hintergrundbild, wirksame Flächen- und Textfarbe, Scrim sowie die
 * Farben der Wasteland-CRT-Effekte (Scanlines, Rauschen, Statik).
 * Ein deaktivierter Effekt hat die Farbe null.
 */
data class ThemeBackdropParams(
    val backgroundOverride: Int?,
    val wastelandBright: Color?,
    val effectiveSolidBackground: Color,
    val effectiveOnSurface: Color,
    val scrimColor: Color?,
    val canvasScanlineColor: Color?,
    val noiseColor: Color?,
    val staticColor: Color?,
)
