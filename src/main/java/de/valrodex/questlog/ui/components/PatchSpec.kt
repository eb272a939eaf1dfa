package de.valrodex.questlog.ui.components

/** Ein Flecken der Textur. */
internal data class PatchSpec(
    val fx: Float,
    val fy: Float,
    val radiusFraction: Float,
    val alphaFactor: Float,
    val brighter: Boolean,
)
