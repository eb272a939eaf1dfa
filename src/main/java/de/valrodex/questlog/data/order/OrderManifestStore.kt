/*
 * Loads and saves the overview order manifest as a YAML document inside a quest folder.
 * loadFromDir reads the file's text when it exists and passes it to load. load parses it through
 * the shared parser, checks schema version 1, then has parse turn the lists mapping into UUID
 * lists. Any exception along that path yields OrderManifest.EMPTY instead of propagating.
 * saveToDir writes serialize's output atomically, and both serialize and parse drop keys whose
 * list is empty.
 */
package de.valrodex.questlog.data.order

import de.valrodex.questlog.data.atomicWriteText
import de.valrodex.questlog.data.archive.QuestFolder
import de.valrodex.questlog.data.frontmatter.FrontmatterCodecSupport
import de.valrodex.questlog.data.frontmatter.FrontmatterParser
import de.valrodex.questlog.data.frontmatter.YamlValue
import java.io.File
import java.util.UUID

/**
 * Reads/writes `order.yml` per [OrderManifest].
 *
 * An empty, unparseable or invalid document loads as [OrderManifest.EMPTY].
 *
 * Goes through the shared [FrontmatterParser] for the parse/serialize of this
 * YAML document.
 */
class OrderManifestStore(private val parser: FrontmatterParser) {

    /** Reads `order.yml` from [QuestFolder.orderFile] of [questDir]; absent →
     *  [OrderManifest.EMPTY]. */
    fun loadFromDir(questDir: File): OrderManifest {
        val file = QuestFolder.orderFile(questDir)
        return load(if (file.isFile) file.readText() else null)
    }

    /** Writes `order.yml` to [QuestFolder.orderFile] of [questDir], atomically
     *  via the shared writer. */
    fun saveToDir(questDir: File, manifest: OrderManifest) {
        val file = QuestFolder.orderFile(questDir)
        // Creates missing parent directories so the write has a folder to land in; the Boolean
        // result is ignored.
        file.parentFile?.mkdirs()
        file.atomicWriteText(serialize(manifest))
    }

    /** Parses an `order.yml` document. Absent/empty/malformed → [OrderManifest.EMPTY]. */
    fun load(raw: String?): OrderManifest {
        if (raw.isNullOrBlank()) return OrderManifest.EMPTY
        val doc: YamlValue.Mapping = try {
            parser.parseDocument(raw)
        } catch (_: Exception) {
            return OrderManifest.EMPTY
        }
        // A document with no top-level entries returns EMPTY before the version check, so it is
        // never rejected for lacking schema_version.
        if (doc.entries.isEmpty()) return OrderManifest.EMPTY
        return try {
            FrontmatterCodecSupport.requireSchemaVersion(
                doc.entries,
                1,
                "order",
            ) { OrderManifestFormatException(it) }
            // A format exception from parse is caught just below, so one bad UUID under any key
            // discards the whole manifest, not only that key.
            parse(doc)
        } catch (_: Exception) {
            OrderManifest.EMPTY
        }
    }

    /** Serializes a manifest to `order.yml` YAML. Empty lists omitted. */
    fun serialize(manifest: OrderManifest): String {
        val m = linkedMapOf<String, YamlValue>()
        // Linked maps keep insertion order, so schema_version is placed ahead of lists.
        m["schema_version"] = YamlValue.Scalar(SCHEMA_VERSION.toString())
        val lists = linkedMapOf<String, YamlValue>()
        for ((key, ids) in manifest.lists) {
            if (ids.isEmpty()) continue
            lists[key] = YamlValue.Sequence(ids.map { YamlValue.Scalar(it.toString()) })
        }
        // With no non-empty lists the key is omitted entirely, which parse reads back as EMPTY
        // through its missing-lists branch.
        if (lists.isNotEmpty()) m["lists"] = YamlValue.Mapping(lists)
        return parser.serializeDocument(YamlValue.Mapping(m))
    }

    // ---- parse ---------------------------------------------------------------

    private fun parse(doc: YamlValue.Mapping): OrderManifest {
        val listsNode = doc.entries["lists"] ?: return OrderManifest.EMPTY
        val listsMap = listsNode as? YamlValue.Mapping
            ?: throw OrderManifestFormatException("'lists' must be a mapping")
        val lists = linkedMapOf<String, List<UUID>>()
        for ((key, seqNode) in listsMap.entries) {
            val seq = seqNode as? YamlValue.Sequence
                ?: throw OrderManifestFormatException("'lists.$key' must be a list")
            val ids = seq.items.map { item ->
                val scalar = item as? YamlValue.Scalar
                    ?: throw OrderManifestFormatException("'lists.$key' items must be single values")
                try {
                    UUID.fromString(scalar.value)
                } catch (_: IllegalArgumentException) {
                    throw OrderManifestFormatException(
                        "invalid uuid in 'lists.$key': '${scalar.value}'",
                    )
                }
            }
            // An empty sequence is dropped, matching serialize, so forTab returns an empty list
            // for that key.
            if (ids.isNotEmpty()) lists[key] = ids
        }
        return OrderManifest(lists)
    }

    companion object {
        /**
         * Version written by serialize; load checks against the literal 1.
         */
        const val SCHEMA_VERSION = 1
    }
}
