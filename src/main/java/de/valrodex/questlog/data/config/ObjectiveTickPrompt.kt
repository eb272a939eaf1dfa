package de.valrodex.questlog.data.config

/**
 * Prompt-mode settings for objective ticks: defaults seeded into the
 * objective-done dialog.
 */
public data class ObjectiveTickPrompt(
    val historyDefault: Boolean = true,
    val completeLastDefault: Boolean = false,
)
