package de.valrodex.questlog.data.archive

import de.valrodex.questlog.data.config.ConfigLoader
import de.valrodex.questlog.data.day.DayPlanCodec
import de.valrodex.questlog.data.quest.QuestCodec
import java.io.File
import java.io.OutputStream
import java.time.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Writes the ZIP archive for the chosen [ArchiveScope] to any [OutputStream] (file, share stream,
 * or in-memory). The archive interior is the verbatim markdown files PLUS one text
 * manifest entry, [MANIFEST_ENTRY] ("questlog-archive.txt").
 *
 * Zip-slip defence: archived user content (`quest.source_url`, free-form body text) is
 * written ONLY as ZIP ENTRY DATA, never as an entry *name* — so a hostile source_url cannot make
 * the export write outside the archive.
 *
 * Plain JVM `java.util.zip` (no Android API).
 */
class ArchiveExporter(private val root: File) {

    fun export(
        scope: ArchiveScope,
        out: OutputStream,
        appVersion: String? = null,
        now: Instant = Instant.now(),
    ) {
        val entries = collectEntries(scope)
        // Closing the ZipOutputStream also closes the caller's stream, so out cannot be written to
        // after export returns.
        ZipOutputStream(out).use { zip ->
            writeText(zip, MANIFEST_ENTRY, manifestText(scope, entries, appVersion, now))
            for ((entryName, file) in entries) {
                // Entry NAME is a fixed subpath or the FILE'S OWN (already on-disk) file name —
                // never derived from quest content.
                zip.putNextEntry(ZipEntry(entryName))
                // copyTo leaves the zip stream open; only the file's input stream is closed here.
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
    }

    /** The (entry-name → file) pairs to include, in a stable order (folders sorted by file name). */
    private fun collectEntries(scope: ArchiveScope): List<Pair<String, File>> {
        val out = mutableListOf<Pair<String, File>>()
        if (scope.includesQuests) {
            QuestFolder.questFiles(root).sortedBy { it.name }.forEach { out += it.name to it }
        }
        if (scope.includesConfig) {
            val config = QuestFolder.configFile(root)
            // A missing config is simply left out, and the manifest then reports config=false.
            if (config.isFile) out += QuestFolder.CONFIG_ENTRY to config
        }
        if (scope.includesOrder) {
            val order = QuestFolder.orderFile(root)
            if (order.isFile) out += QuestFolder.ORDER_ENTRY to order
        }
        if (scope.includesDayPlans) {
            // Day plans keep their own file name under a fixed prefix, so they cannot clash with
            // root-level quest entries.
            QuestFolder.dayFiles(root).sortedBy { it.name }.forEach { out += QuestFolder.DAYS_ENTRY_PREFIX + it.name to it }
        }
        return out
    }

    private fun writeText(zip: ZipOutputStream, entryName: String, text: String) {
        zip.putNextEntry(ZipEntry(entryName))
        zip.write(text.toByteArray(Charsets.UTF_8))
        zip.closeEntry()
    }

    private fun manifestText(
        scope: ArchiveScope,
        entries: List<Pair<String, File>>,
        appVersion: String?,
        now: Instant,
    ): String {
        // Categorize each entry by its archive entry name.
        val quests = entries.count { (name, _) ->
            QuestFolder.classify(name) == FileKind.QUEST
        }
        val days = entries.count { (name, _) ->
            QuestFolder.classify(name) == FileKind.DAY_PLAN
        }
        val config = entries.any { (name, _) ->
            QuestFolder.classify(name) == FileKind.CONFIG
        }
        val order = entries.any { (name, _) ->
            QuestFolder.classify(name) == FileKind.ORDER
        }
        return buildString {
            appendLine("Quest Log archive")
            appendLine("scope: ${scope.wire}")
            // Without a version the line is omitted entirely rather than written empty.
            appVersion?.let { appendLine("app_version: $it") }
            // Instant prints as ISO-8601 in UTC with a trailing Z.
            appendLine("exported_at: $now")
            appendLine(
                "schema_versions: quest=${QuestCodec.SCHEMA_VERSION} config=${ConfigLoader.SCHEMA_VERSION} " +
                    "day_plan=${DayPlanCodec.SCHEMA_VERSION}",
            )
            // Two quests, one day plan and a config give "contents: quests=2 day_plans=1
            // config=true order=false".
            appendLine("contents: quests=$quests day_plans=$days config=$config order=$order")
        }
    }

    private companion object {
        /** Archive-root manifest entry name. */
        const val MANIFEST_ENTRY = "questlog-archive.txt"
    }
}
