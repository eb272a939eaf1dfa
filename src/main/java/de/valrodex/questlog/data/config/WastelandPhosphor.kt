/*
 * Holds three float phosphor settings, each with a default value.
 */
package de.valrodex.questlog.data.config

data class WastelandPhosphor(
    val tint: Float = 0.1f,
    val rowUnderlay: Float = 0.1f,
    val glow: Float = 1.0f,
)
