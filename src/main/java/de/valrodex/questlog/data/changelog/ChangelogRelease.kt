package de.valrodex.questlog.data.changelog

/** One `## [version]` block of the changelog. */
data class ChangelogRelease(
    val version: String,
    /** The raw date part of the header, or null if it had none. */
    val date: String?,
    val sections: List<ChangelogSection>,
)
