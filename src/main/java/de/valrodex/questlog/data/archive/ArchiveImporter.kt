package de.valrodex.questlog.data.archive

import de.valrodex.questlog.data.atomicWriteText
import de.valrodex.questlog.data.config.CategoryResolution
import de.valrodex.questlog.data.config.ConfigLoader
import de.valrodex.questlog.data.config.resolveCategory
import de.valrodex.questlog.data.day.DayPlanCodec
import de.valrodex.questlog.data.frontmatter.FrontmatterException
import de.valrodex.questlog.data.frontmatter.FrontmatterParser
import de.valrodex.questlog.data.frontmatter.YamlValue
import de.valrodex.questlog.data.quest.QuestCodec

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipInputStream

/**
 * Reads archives and applies their entries to the local quest folder.
 *
 * [preflight] is a **dry run**: every entry is decoded, schema-migrated in memory and run
 * through its kind's codec, and partial archives are tolerated — undecodable, too-new and
 * unknown-category entries are *reported*, never thrown. It returns a [ImportPreflight] and
 * writes nothing.
 *
 * [apply] re-reads the bytes and writes only importable entries, honouring the
 * [ConflictStrategy]. Files are written via [atomicWriteText]. Paths are re-resolved through
 * [QuestFolder.targetFor] and confined to the quest folder as a defence against hostile zip
 * entries.
 */
class ArchiveImporter(
    private val root: File,
    private val parser: FrontmatterParser,
    private val questCodec: QuestCodec,
    private val dayPlanCodec: DayPlanCodec,
    private val configLoader: ConfigLoader,
    /** Per-entry decompressed cap; larger entries fail [preflight]/[apply] with the cap error. */
    private val maxEntryBytes: Long = DEFAULT_MAX_ENTRY_BYTES,
    /** Cumulative decompressed cap across the whole archive (zip-bomb guard). */
    private val maxTotalBytes: Long = DEFAULT_MAX_TOTAL_BYTES,
) {
    /** Counts what an import would do, without writing anything. */
    fun preflight(bytes: ByteArray): ImportPreflight {
        var questCount = 0
        var dayCount = 0
        var configImported = false
        var upgradedCount = 0
        val tooNew = mutableListOf<ImportProblem>()
        val corrupt = mutableListOf<ImportProblem>()
        val questTexts = mutableListOf<String>()
        var configText: String? = null

        // read() throws ArchiveTooLargeException past either size cap; it is not caught here, so
        // an oversized archive fails preflight instead of being reported as a problem.
        for (entry in read(bytes)) {
            when (val outcome = evaluate(entry.kind, entry.text)) {
                is EntryOutcome.Importable -> {
                    if (outcome.upgraded) upgradedCount++
                    when (entry.kind) {
                        FileKind.QUEST -> {
                            questCount++
                            questTexts += outcome.finalText
                        }
                        FileKind.DAY_PLAN -> dayCount++
                        FileKind.CONFIG -> {
                            configText = outcome.finalText
                            configImported = true
                        }
                        FileKind.ORDER -> {}
                    }
                }
                EntryOutcome.TooNew -> tooNew += ImportProblem(entry.path, "created by a newer app version")
                is EntryOutcome.Corrupt -> corrupt += ImportProblem(entry.path, outcome.reason)
            }
        }

        // Resolve categories against the configuration that will be in effect after the
        // import: the imported config if present, otherwise the one already on disk.
        val config = configText?.let(configLoader::load) ?: configLoader.loadFromDir(root)
        val unknownCategories = mutableSetOf<String>()
        var unknownCount = 0
        // Only quests that passed evaluate are checked here, so corrupt and too-new quests never
        // add to the unknown-category counts.
        for (text in questTexts) {
            val quest = try {
                questCodec.decode(text)
            } catch (e: Exception) {
                continue
            }
            if (config.resolveCategory(quest.category, quest.recurring) is CategoryResolution.Unknown) {
                // Trimmed names go into a set, so a category used by several quests is listed once
                // while unknownCount still counts every quest.
                unknownCategories += quest.category!!.trim()
                unknownCount++
            }
        }

        return ImportPreflight(
            questCount = questCount,
            dayPlanCount = dayCount,
            hasConfig = configImported,
            upgradeCount = upgradedCount,
            tooNew = tooNew,
            corrupt = corrupt,
            unknownCategoryKeys = unknownCategories.sorted(),
            unknownCategoryQuestCount = unknownCount,
        )
    }

    /**
     * Writes an incoming `config.yaml` into the quest folder, replacing any existing config.
     * The YAML is migrated in memory (same [evaluate] gate as quest files) before being
     * written verbatim.
     */
    fun importConfigYaml(bytes: ByteArray): SettingsImportOutcome =
        when (val outcome = evaluate(FileKind.CONFIG, String(bytes))) {
            is EntryOutcome.Importable -> {
                val target = QuestFolder.configFile(root)
                if (!isWithinRoot(target)) {
                    SettingsImportOutcome.Invalid("path escapes the quest folder")
                } else {
                    target.parentFile?.mkdirs()
                    target.atomicWriteText(outcome.finalText)
                    SettingsImportOutcome.Applied
                }
            }
            EntryOutcome.TooNew -> SettingsImportOutcome.TooNew
            is EntryOutcome.Corrupt -> SettingsImportOutcome.Invalid(outcome.reason)
        }

    /** Applies the archive with the given [strategy], writing only importable entries. */
    fun apply(bytes: ByteArray, strategy: ConflictStrategy): ImportResult {
        var questsWritten = 0
        var dayPlansWritten = 0
        var configWritten = false
        val importableEntries = importable(read(bytes))
        // The archive is decompressed a second time just to count entries. Unrecognised names are
        // dropped by read(), so skipped covers only recognised entries that were not importable,
        // plus those skipped below.
        var skipped = read(bytes).size - importableEntries.size
        // Absolute paths, so purgeStaleFiles can compare them with the absolutePath of files found
        // on disk.
        val writtenPaths = mutableSetOf<String>()

        for ((entry, outcome) in importableEntries) {
            val target = QuestFolder.targetFor(root, entry.path)
            val shouldWrite = when (strategy) {
                ConflictStrategy.PURGE, ConflictStrategy.REPLACE -> true
                ConflictStrategy.KEEP -> !target.exists()
            }
            // A KEEP conflict and a path outside the quest folder both count as skipped; nothing
            // is written for either.
            if (!shouldWrite || !isWithinRoot(target)) {
                skipped++
                continue
            }
            target.parentFile?.mkdirs()
            target.atomicWriteText(outcome.finalText)
            writtenPaths += target.absolutePath
            when (entry.kind) {
                FileKind.QUEST -> questsWritten++
                FileKind.DAY_PLAN -> dayPlansWritten++
                FileKind.CONFIG -> configWritten = true
                FileKind.ORDER -> {}
            }
        }

        // Runs only after every write, so nothing written in this import gets purged.
        if (strategy == ConflictStrategy.PURGE) purgeStaleFiles(importableEntries, writtenPaths)

        return ImportResult(
            questsWritten = questsWritten,
            dayPlansWritten = dayPlansWritten,
            configWritten = configWritten,
            skipped = skipped,
        )
    }

    /** Evaluates every entry and keeps the importable ones together with their outcome. */
    private fun importable(entries: List<RawEntry>): List<Pair<RawEntry, EntryOutcome.Importable>> =
        entries.mapNotNull { entry ->
            (evaluate(entry.kind, entry.text) as? EntryOutcome.Importable)?.let { entry to it }
        }

    /**
     * After a [ConflictStrategy.PURGE] import, removes quest and day files the archive did not
     * restore, for each of those kinds the archive contains.
     */
    private fun purgeStaleFiles(
        entries: List<Pair<RawEntry, EntryOutcome.Importable>>,
        writtenPaths: Set<String>,
    ) {
        // Kinds come from importable entries only. An archive whose quests are all corrupt or too
        // new leaves existing quest files in place.
        val kinds = entries.map { it.first.kind }.toSet()
        if (FileKind.QUEST in kinds) {
            QuestFolder.questFiles(root).forEach { file ->
                if (file.absolutePath !in writtenPaths) file.delete()
            }
        }
        if (FileKind.DAY_PLAN in kinds) {
            QuestFolder.dayFiles(root).forEach { file ->
                if (file.absolutePath !in writtenPaths) file.delete()
            }
        }
    }

    /**
     * Reads every recognised entry, classifying its kind, capping decompressed size per entry
     * and in total.
     */
    private fun read(bytes: ByteArray): List<RawEntry> {
        val entries = mutableListOf<RawEntry>()
        var totalLeft = maxTotalBytes
        ZipInputStream(bytes.inputStream()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                // Each entry may use at most the smaller of its own cap and what is left of the
                // total. With the defaults, after 60 MiB the next entry gets 4 MiB. Directory and
                // unrecognised entries are read too, so they use up the total budget.
                val body = zip.readCapped(minOf(maxEntryBytes, totalLeft))
                totalLeft -= body.size
                if (!entry.isDirectory && QuestFolder.classify(entry.name) != null) {
                    // Kotlin's String(ByteArray) decodes UTF-8, the charset the files are written in.
                    entries += RawEntry(entry.name, QuestFolder.classify(entry.name)!!, String(body))
                }
            }
        }
        return entries
    }

    private fun ZipInputStream.readCapped(cap: Long): ByteArray {
        val sink = ByteArrayOutputStream()
        val buf = ByteArray(8 * 1024)
        var total = 0L
        while (true) {
            val n = read(buf)
            if (n < 0) break
            total += n
            // Only going strictly over the cap fails, so an entry of exactly cap bytes is
            // accepted. The throw stops the whole read, not just this entry.
            if (total > cap) throw ArchiveTooLargeException("archive exceeds the import size limit")
            sink.write(buf, 0, n)
        }
        return sink.toByteArray()
    }

    /** The per-entry outcome of the in-memory migrate-and-decode dry run. Pure: writes nothing. */
    private sealed interface EntryOutcome {
        /** Migrated to the current schema and decodable; [finalText] is what a write would store. */
        data class Importable(val finalText: String, val upgraded: Boolean) : EntryOutcome
        /** Created by a newer app version — this build will not overwrite it. */
        object TooNew : EntryOutcome
        /** Unparseable or structurally invalid. */
        data class Corrupt(val reason: String) : EntryOutcome
    }

    private fun evaluate(kind: FileKind, input: String): EntryOutcome {
        val parsed = try {
            // Config and order files are plain YAML documents with no body. Quest and day files
            // are frontmatter plus a body.
            if (kind == FileKind.CONFIG || kind == FileKind.ORDER) {
                parser.parseDocument(input) to null
            } else {
                parser.parse(input).let { it.fields to it.body }
            }
        } catch (e: FrontmatterException) {
            return EntryOutcome.Corrupt("invalid YAML: ${e.message}")
        }
        val (fields, body) = parsed

        // schema_version must be a scalar that parses as an integer; anything else makes the entry
        // corrupt.
        val version = (fields.entries["schema_version"] as? YamlValue.Scalar)?.value?.toIntOrNull()
            ?: return EntryOutcome.Corrupt("missing or non-numeric schema_version")

        val result = SchemaMigration.forKind(kind).migrate(fields, version)
        val migrated = when (result) {
            is MigrationResult.TooNew -> return EntryOutcome.TooNew
            is MigrationResult.NoPath -> return EntryOutcome.Corrupt(
                "no upgrade path from schema_version ${result.found}",
            )
            is MigrationResult.Ready -> result
        }

        // Only upgraded entries are re-serialised. Otherwise the input is kept byte for byte.
        val finalText = if (migrated.upgraded) {
            if (kind == FileKind.CONFIG || kind == FileKind.ORDER) {
                parser.serializeDocument(migrated.doc)
            } else {
                // body is null only on the config/order path, so the fallback here never drops
                // real content.
                parser.serialize(migrated.doc, body ?: "")
            }
        } else {
            input
        }

        // The decoded value is thrown away; decoding only proves the final text is valid. Config
        // and order are not decoded.
        try {
            when (kind) {
                FileKind.QUEST -> questCodec.decode(finalText)
                FileKind.DAY_PLAN -> dayPlanCodec.decode(finalText)
                FileKind.CONFIG -> {}
                FileKind.ORDER -> {}
            }
        } catch (e: Exception) {
            return EntryOutcome.Corrupt(e.message ?: "invalid ${kind.name.lowercase()}")
        }
        return EntryOutcome.Importable(finalText, migrated.upgraded)
    }

    /** Guards against hostile zip entries escaping the quest folder. */
    private fun isWithinRoot(target: File): Boolean = runCatching {
        val rootPath = root.canonicalPath
        val targetPath = target.canonicalPath
        // Matching the separator stops a sibling such as "quests2" from passing as being inside
        // "quests". A canonicalPath failure counts as outside.
        targetPath == rootPath || targetPath.startsWith(rootPath + File.separator)
    }.getOrDefault(false)

    private data class RawEntry(val path: String, val kind: FileKind, val text: String)

    companion object {
        // 16 MiB per entry and 64 MiB across all entries.
        const val DEFAULT_MAX_ENTRY_BYTES: Long = 16L * 1024 * 1024
        const val DEFAULT_MAX_TOTAL_BYTES: Long = 64L * 1024 * 1024
    }
}
