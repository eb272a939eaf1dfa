package de.valrodex.questlog.data.config

/**
 * Grain/noise overlay settings.
 *
 * - `enabled`    — Whether the overlay is drawn.
 * - `intensity`  — Overlay strength.
 * - `density`    — Grain density.
 * - `refreshHz`  — Refresh rate in Hz.
 */
public data class NoiseSpec(
    val enabled: Boolean = true,
    val intensity: Float = 1.0f,
    val density: Float = 0.014f,
    val refreshHz: Int = 1,
)
