/*
 * Converts a DayPlan to and from frontmatter text through the injected FrontmatterParser. encode
 * builds an ordered mapping of schema version, date and, only when there are quests, the quest
 * list, then serializes it with an empty body. decode parses the text, checks the schema version,
 * then reads the required date and the optional quest list, raising DayPlanFormatException for
 * every problem it finds. encodeQuestRef and parseQuests work on the same three per-entry keys,
 * id, title and done, so the two directions stay aligned.
 */
package de.valrodex.questlog.data.day

import de.valrodex.questlog.data.frontmatter.FrontmatterCodecSupport
import de.valrodex.questlog.data.frontmatter.FrontmatterException
import de.valrodex.questlog.data.frontmatter.FrontmatterParser
import de.valrodex.questlog.data.frontmatter.YamlValue
import de.valrodex.questlog.data.frontmatter.asBoolOrThrow
import java.time.LocalDate
import java.time.format.DateTimeParseException
import java.util.UUID

/**
 * Encodes / decodes a [DayPlan] as a Markdown file with YAML frontmatter.
 *
 * Reserved top-level keys:
 *  - `schema_version` — see [SCHEMA_VERSION]
 *  - `date`           — ISO-8601
 *  - `quests`         — the ordered set planned for the date
 */
class DayPlanCodec(private val parser: FrontmatterParser) {

    companion object {
        /**
         * Every encoded file carries this value, and decode hands it to the shared version check
         * with the label day-plan.
         */
        const val SCHEMA_VERSION: Int = 1
    }

    fun encode(plan: DayPlan): String {
        val fields = linkedMapOf<String, YamlValue>()
        fields["schema_version"] = scalar(SCHEMA_VERSION.toString())
        fields["date"] = scalar(plan.date.toString())
        // An empty quest list leaves the key out entirely; decode reads a missing 'quests' as an
        // empty list, so both forms give the same plan.
        if (plan.quests.isNotEmpty()) {
            fields["quests"] = YamlValue.Sequence(plan.quests.map { encodeQuestRef(it) })
        }
        return parser.serialize(YamlValue.Mapping(fields), body = "")
    }

    fun decode(raw: String): DayPlan {
        val frontmatter = try {
            parser.parse(raw)
        } catch (e: FrontmatterException) {
            // The parser's error is wrapped so that callers only need to catch
            // DayPlanFormatException; the message keeps the parser's own text.
            throw DayPlanFormatException("invalid frontmatter: ${e.message}", e)
        }
        val fields = frontmatter.fields.entries
        // The version check runs before the date and the quests are read.
        requireSchemaVersion(fields)

        val date = parseDate(required(fields, "date"))
        val quests = parseQuests(fields["quests"])
        return DayPlan(date, quests)
    }

    private fun encodeQuestRef(quest: DayPlanQuest): YamlValue.Mapping =
        YamlValue.Mapping(linkedMapOf<String, YamlValue>().apply {
            put("id", scalar(quest.id.toString()))
            // A null title is left out rather than written; on decode an empty title also comes
            // back as null.
            if (quest.title != null) put("title", scalar(quest.title))
            put("done", scalar(quest.done.toString()))
        })

    private fun scalar(value: String): YamlValue.Scalar = YamlValue.Scalar(value)

    private fun requireSchemaVersion(fields: Map<String, YamlValue>) =
        FrontmatterCodecSupport.requireSchemaVersion(fields, SCHEMA_VERSION, "day-plan") {
            DayPlanFormatException(it)
        }

    private fun required(fields: Map<String, YamlValue>, key: String): String =
        FrontmatterCodecSupport.required(fields, key) { DayPlanFormatException(it) }

    private fun parseDate(s: String): LocalDate =
        try {
            LocalDate.parse(s)
        } catch (e: DateTimeParseException) {
            throw DayPlanFormatException("field 'date' is not an ISO-8601 date (YYYY-MM-DD): '$s'", e)
        }

    private fun parseQuests(node: YamlValue?): List<DayPlanQuest> {
        if (node == null) return emptyList()
        // A present value that is not a list is an error, unlike an absent key.
        val seq = node as? YamlValue.Sequence ?: throw DayPlanFormatException("'quests' must be a list")
        return seq.items.map { item ->
            val map = item as? YamlValue.Mapping
                ?: throw DayPlanFormatException("'quests' entries must be mappings")
            val idNode = map.entries["id"]
                ?: throw DayPlanFormatException("'quests' entry is missing required 'id'")
            // A non-scalar id gives null here and reaches the elvis below; a scalar that
            // UUID.fromString rejects, such as 'abc', raises its own invalid-uuid error instead.
            val id = (idNode as? YamlValue.Scalar)?.value?.let {
                try {
                    UUID.fromString(it)
                } catch (e: IllegalArgumentException) {
                    throw DayPlanFormatException("invalid uuid in 'quests.id': '$it'", e)
                }
            } ?: throw DayPlanFormatException("'quests.id' must be a single value")
            DayPlanQuest(
                id = id,
                done = parseDone(map.entries["done"]),
                title = parseTitle(map.entries["title"]),
            )
        }
    }

    private fun parseTitle(node: YamlValue?): String? {
        if (node == null) return null
        val s = (node as? YamlValue.Scalar)?.value
            ?: throw DayPlanFormatException("'quests.title' must be a single value")
        return s.ifEmpty { null }
    }

    private fun parseDone(node: YamlValue?): Boolean =
        node.asBoolOrThrow("quests.done", ::doneError) ?: false

    private fun doneError(field: String): DayPlanFormatException =
        DayPlanFormatException("'$field' must be 'true' or 'false'")
}
