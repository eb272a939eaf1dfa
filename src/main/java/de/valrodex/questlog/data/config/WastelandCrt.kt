package de.valrodex.questlog.data.config

/**
 * `scanlines` / `noise` / `staticTexture` are the three CRT effect layers
 * of the wasteland theme, grouped in a single namespace.
 */
data class WastelandCrt(
    val scanlines: ScanlineSpec = ScanlineSpec(),
    val noise: NoiseSpec = NoiseSpec(),
    val staticTexture: StaticSpec = StaticSpec(),
)
