package de.valrodex.questlog.ui

import de.valrodex.questlog.data.archive.ImportPreflight

/**
 * An archive staged for import: its bytes, the preflight result and whether
 * the device already holds data.
 */
internal class ImportPrompt(
    val bytes: ByteArray,
    val pre: ImportPreflight,
    val hasExistingData: Boolean,
)
