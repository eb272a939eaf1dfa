package de.valrodex.questlog.data.archive

/** Wie eine bereits vorhandene Datei im Wurzelordner behandelt wird. */
enum class ConflictStrategy {
    /** Vorhandenen Inhalt vor dem Import löschen (dann steht danach GENAU der Import drin). */
    PURGE,

    /** Nur Dateien überschreiben, die im Backup vorkommen. */
    REPLACE,

    /** Vorhandene Dateien behalten — nur neue Dateien hinzufügen. */
    KEEP,
}
