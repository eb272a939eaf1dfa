package de.valrodex.questlog.data.archive

import de.valrodex.questlog.data.frontmatter.YamlValue

/**
 * Outcome of SchemaMigration.migrate. Only Ready carries a document; TooNew and NoPath report the
 * found and current versions.
 */
sealed interface MigrationResult {
    /** Lesbar — ggf. zuvor hochgezogen. */
    data class Ready(val doc: YamlValue.Mapping, val upgraded: Boolean) : MigrationResult

    /** Das Schema ist NEUER als das, was diese App-Version versteht -> sie braucht ein Update. */
    data class TooNew(val found: Int, val current: Int) : MigrationResult

    /** Für diese Version fehlt ein Migrationsschritt zur aktuellen Version. */
    data class NoPath(val found: Int, val current: Int) : MigrationResult
}
