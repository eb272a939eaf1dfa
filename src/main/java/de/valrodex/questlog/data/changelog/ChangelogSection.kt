package de.valrodex.questlog.data.changelog

/** One `### Category` group inside a [ChangelogRelease]. */
data class ChangelogSection(
    val name: String,
    val entries: List<String>,
)
