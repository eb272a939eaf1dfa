package de.valrodex.questlog.ui

/**
 * Trims [raw], joins its whitespace-separated words with single spaces and
 * title-cases the first letter of each word.
 */
internal fun formatDifficulty(raw: String): String =
    raw.trim()
        .split(Regex("\\s+"))
        .joinToString(" ") { word ->
            word.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        }
