/*
 * Pairs a backup file path with a reason, as listed in ImportPreflight's tooNew and corrupt lists.
 */
package de.valrodex.questlog.data.archive

data class ImportProblem(
    val path: String,
    val reason: String,
)
