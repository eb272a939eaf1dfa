package de.valrodex.questlog.data.archive

/**
 * Thrown when an archive exceeds the configured per-entry or total decompressed size, so a
 * malicious or corrupt zip cannot exhaust memory.
 */
class ArchiveTooLargeException(message: String) : RuntimeException(message)
