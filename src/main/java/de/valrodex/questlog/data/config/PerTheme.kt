package de.valrodex.questlog.data.config

/**
 * Per-theme override container. The four fields mirror the four themes.
 */
data class PerTheme<T>(
    val minimal: T,
    val nordic: T,
    val wasteland: T,
    val parchment: T,
)
