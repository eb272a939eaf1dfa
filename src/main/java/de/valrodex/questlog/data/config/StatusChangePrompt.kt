package de.valrodex.questlog.data.config

/**
 * Holds the prompt options for StatusChangeSettings; if omitted, the history option starts
 * checked.
 */
data class StatusChangePrompt(
    /** Whether the history option starts checked in the prompt. */
    val historyDefault: Boolean = true,
)
