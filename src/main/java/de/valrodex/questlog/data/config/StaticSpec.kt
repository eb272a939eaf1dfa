/*
 * Holds static effect settings, off by default, with an intensity of 0.30.
 */
package de.valrodex.questlog.data.config

data class StaticSpec(
    val enabled: Boolean = false,
    val intensity: Float = 0.30f,
)
