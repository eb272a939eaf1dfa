/*
 * Holds scanline effect settings: on by default, intensity 0.20, with dark and bright thicknesses
 * 2 and 4.
 */
package de.valrodex.questlog.data.config

data class ScanlineSpec(
    val enabled: Boolean = true,
    val intensity: Float = 0.20f,
    val darkThickness: Int = 2,
    val brightThickness: Int = 4,
)
