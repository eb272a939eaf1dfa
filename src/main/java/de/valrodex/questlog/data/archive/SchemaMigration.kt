package de.valrodex.questlog.data.archive

import de.valrodex.questlog.data.frontmatter.YamlValue

/**
 * Hebt eine Datei mit BEKANNT ÄLTEREM Schema auf die aktuelle Version an.
 *
 * Je Quellversion liefert [steps] einen Schritt auf die nächste Version; fehlt einer, meldet
 * [MigrationResult.NoPath] das. Derzeit gibt es noch keine Migrationsschritte.
 *
 * Eine Datei NEUER als die App ist KEIN Fehler: sie wird nicht angerührt,
 * [MigrationResult.TooNew] meldet es.
 */
class SchemaMigration(
    val currentVersion: Int,
    private val steps: Map<Int, (YamlValue.Mapping) -> YamlValue.Mapping> = emptyMap(),
) {
    /** Hebt [doc] von [fromVersion] auf [currentVersion]. */
    fun migrate(doc: YamlValue.Mapping, fromVersion: Int): MigrationResult {
        // This is checked before the loop, so a newer file is reported and never passed through
        // unchanged.
        if (fromVersion > currentVersion) return MigrationResult.TooNew(fromVersion, currentVersion)
        var current = doc
        var version = fromVersion
        while (version < currentVersion) {
            // Steps are keyed by source version, and any gap aborts with NoPath. With a step for 0
            // only, migrating 0 to 2 fails at version 1.
            val step = steps[version] ?: return MigrationResult.NoPath(fromVersion, currentVersion)
            current = step(current)
            version++
        }
        // upgraded is false when fromVersion equals currentVersion, and doc is returned as given.
        return MigrationResult.Ready(current, upgraded = fromVersion < currentVersion)
    }

    companion object {
        /** Die Migration für eine Dateiart. Heute für jede Art dieselbe Leiter. */
        fun forKind(kind: FileKind): SchemaMigration = when (kind) {
            // With version 1 and no steps, 1 gives Ready, 0 or below gives NoPath, and 2 or more
            // gives TooNew.
            FileKind.QUEST, FileKind.DAY_PLAN, FileKind.CONFIG, FileKind.ORDER -> SchemaMigration(currentVersion = 1)
        }
    }
}
