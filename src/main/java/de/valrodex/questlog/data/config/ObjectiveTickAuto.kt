package de.valrodex.questlog.data.config

/**
 * Auto-mode settings for objective ticks.
 */
public data class ObjectiveTickAuto(
    val completeLast: Boolean = false,
)
