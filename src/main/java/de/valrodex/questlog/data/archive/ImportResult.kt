package de.valrodex.questlog.data.archive

/** Das Ergebnis eines tatsächlichen Imports. */
data class ImportResult(
    val questsWritten: Int,
    val dayPlansWritten: Int,
    val configWritten: Boolean,

    /** Dateien, die trotz Vor-Prüfung nicht geschrieben werden konnten. */
    val skipped: Int,
)
