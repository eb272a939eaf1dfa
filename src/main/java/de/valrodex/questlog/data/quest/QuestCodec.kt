/*
 * Converts a Quest to and from a Markdown file with YAML frontmatter, using the injected
 * FrontmatterParser in both directions. decode parses the raw text into fields and body and checks
 * the schema version. It then maps each known key onto Quest, turning parser, UUID, status and
 * timestamp failures into QuestFormatException. The nested tags, objectives, events and schedule
 * nodes each have their own parse helper. encode builds an insertion-ordered mapping that starts
 * with schema_version, id, title and status, adds the other keys only when they are set or
 * non-empty, and passes it with the body to parser.serialize.
 */
package de.valrodex.questlog.data.quest

import de.valrodex.questlog.data.frontmatter.FrontmatterCodecSupport
import de.valrodex.questlog.data.frontmatter.FrontmatterException
import de.valrodex.questlog.data.frontmatter.FrontmatterParser
import de.valrodex.questlog.data.frontmatter.YamlValue
import de.valrodex.questlog.data.frontmatter.asBoolOrThrow
import de.valrodex.questlog.data.model.Objective
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.model.QuestEvent
import de.valrodex.questlog.data.model.QuestStatus
import de.valrodex.questlog.data.model.Schedule
import de.valrodex.questlog.data.model.ScheduleFreq
import de.valrodex.questlog.data.model.Weekday
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException
import java.util.UUID

/**
 * Encodes and decodes a [Quest] to its on-disk Markdown file.
 *
 * Frontmatter is YAML; fields the codec does not know are ignored when decoding.
 * Timestamps are ISO-8601 (Instant.toString). Encoding goes through the parser's
 * serializer, so the codec needs no YAML coupling.
 */
class QuestCodec(private val parser: FrontmatterParser) {

    /**
     * encode always writes this value, and decode passes it to the version check.
     */
    companion object {
        /** The only quest frontmatter schema this build reads or writes. */
        const val SCHEMA_VERSION = 1
    }

    /**
     * Only the keys named below are read, so any other frontmatter key is dropped and will not
     * survive a decode followed by encode.
     */
    fun decode(raw: String): Quest {
        // A parser failure is rethrown as QuestFormatException, with the original exception kept
        // as the cause.
        val fm = try {
            parser.parse(raw)
        } catch (e: FrontmatterException) {
            throw QuestFormatException("invalid frontmatter: ${e.message}", e)
        }
        val fields = fm.fields.entries
        // Runs before any field is read, so a version problem is reported ahead of any field
        // error.
        requireSchemaVersion(fields)

        // schedule is parsed even when recurring is false or missing, but encode writes it only
        // for recurring quests.
        return Quest(
            id = required(fields, "id").parseUuid(),
            title = required(fields, "title"),
            status = parseStatus(required(fields, "status")),
            category = optional(fields, "category"),
            createdAt = required(fields, "created_at").parseInstant("created_at"),
            difficulty = optional(fields, "difficulty"),
            questGiver = optional(fields, "quest_giver"),
            reward = optional(fields, "reward"),
            closedAt = optional(fields, "closed_at")?.parseInstant("closed_at"),
            dueAt = optional(fields, "due_at")?.parseInstant("due_at"),
            tags = parseTags(fields["tags"]),
            objectives = parseObjectives(fields["objectives"]),
            events = parseEvents(fields["events"]),
            recurring = fields["recurring"].asBoolOrThrow("recurring", ::recurringError) ?: false,
            schedule = parseSchedule(fields["schedule"]),
            body = fm.body,
        )
    }

    /**
     * The mirror of decode: each key written here is one that decode reads back.
     */
    fun encode(quest: Quest): String {
        // linkedMapOf keeps insertion order, which fixes the order in which the keys reach the
        // serializer.
        val fields = linkedMapOf<String, YamlValue>(
            "schema_version" to scalar(SCHEMA_VERSION.toString()),
            "id" to scalar(quest.id.toString()),
            "title" to scalar(quest.title),
            "status" to scalar(quest.status.wire),
        )
        quest.category?.let { fields["category"] = scalar(it) }
        // A non-recurring quest writes neither key. decode reads a missing recurring as false, but
        // any schedule on such a quest is lost.
        if (quest.recurring) {
            fields["recurring"] = scalar("true")
            quest.schedule?.let { fields["schedule"] = encodeSchedule(it) }
        }
        quest.difficulty?.let { fields["difficulty"] = scalar(it) }
        quest.questGiver?.let { fields["quest_giver"] = scalar(it) }
        quest.reward?.let { fields["reward"] = scalar(it) }
        fields["created_at"] = scalar(quest.createdAt.toString())
        quest.closedAt?.let { fields["closed_at"] = scalar(it.toString()) }
        quest.dueAt?.let { fields["due_at"] = scalar(it.toString()) }
        // Empty lists are left out entirely; decode turns a missing tags, objectives or events key
        // back into an empty list.
        if (quest.tags.isNotEmpty()) {
            fields["tags"] = YamlValue.Sequence(quest.tags.map { scalar(it) })
        }
        if (quest.objectives.isNotEmpty()) {
            fields["objectives"] = YamlValue.Sequence(quest.objectives.map { encodeObjective(it) })
        }
        if (quest.events.isNotEmpty()) {
            fields["events"] = YamlValue.Sequence(quest.events.map { encodeEvent(it) })
        }
        // The body is passed through unchanged next to the mapping.
        return parser.serialize(YamlValue.Mapping(fields), quest.body)
    }

    /** Encode a structured [Schedule] to a nested YAML mapping. */
    private fun encodeSchedule(s: Schedule): YamlValue.Mapping {
        val fields = linkedMapOf<String, YamlValue>()
        fields["freq"] = scalar(s.freq.wire)
        // An interval of 1 is omitted because parseSchedule falls back to 1 when the key is
        // missing, so it still round-trips.
        if (s.interval != 1) fields["interval"] = scalar(s.interval.toString())
        if (s.weekdays.isNotEmpty()) {
            fields["weekdays"] = YamlValue.Sequence(s.weekdays.map { scalar(it.wire) })
        }
        s.monthDay?.let { fields["month_day"] = scalar(it.toString()) }
        s.weekday?.let { fields["weekday"] = scalar(it.wire) }
        s.week?.let { fields["week"] = scalar(it.toString()) }
        s.month?.let { fields["month"] = scalar(it.toString()) }
        s.start?.let { fields["start"] = scalar(it.toString()) }
        // A null catchUp writes no key and decodes back to null, while true and false are always
        // written out.
        s.catchUp?.let { fields["catch_up"] = scalar(if (it) "true" else "false") }
        return YamlValue.Mapping(fields)
    }

    /** Parse a `schedule:` node into [Schedule], or null when it is absent or not a mapping. */
    private fun parseSchedule(node: YamlValue?): Schedule? {
        // Unlike tags, a schedule node of the wrong shape is not an error; it is treated as no
        // schedule.
        val m = (node as? YamlValue.Mapping) ?: return null
        val f = m.entries
        // freq is the only schedule key whose absence or unknown value rejects the file.
        val freq = ScheduleFreq.fromWire((f["freq"] as? YamlValue.Scalar)?.value)
            ?: throw QuestFormatException("schedule 'freq' is missing or unknown")
        // Entries that are not scalars, or that Weekday.fromWire returns null for, are silently
        // dropped. Only a non-list weekdays node throws.
        val weekdays = when (val wd = f["weekdays"]) {
            null -> emptyList()
            is YamlValue.Sequence -> wd.items
                .mapNotNull { Weekday.fromWire((it as? YamlValue.Scalar)?.value) }
            else -> throw QuestFormatException("schedule 'weekdays' must be a list")
        }
        // Only start gets strict parsing here; a value LocalDate.parse rejects fails the whole
        // decode.
        val start = (f["start"] as? YamlValue.Scalar)?.value?.let {
            try {
                LocalDate.parse(it)
            } catch (e: DateTimeParseException) {
                throw QuestFormatException("schedule 'start' is not an ISO date: '$it'", e)
            }
        }
        // A missing or non-numeric interval becomes 1, and 0 or -3 are raised to 1. Bad month_day,
        // week or month values become null. catch_up is null unless the text is exactly "true" or
        // "false", so "yes" gives null.
        return Schedule(
            freq = freq,
            interval = ((f["interval"] as? YamlValue.Scalar)?.value?.toIntOrNull() ?: 1).coerceAtLeast(1),
            weekdays = weekdays,
            monthDay = (f["month_day"] as? YamlValue.Scalar)?.value?.toIntOrNull(),
            weekday = Weekday.fromWire((f["weekday"] as? YamlValue.Scalar)?.value),
            week = (f["week"] as? YamlValue.Scalar)?.value?.toIntOrNull(),
            month = (f["month"] as? YamlValue.Scalar)?.value?.toIntOrNull(),
            start = start,
            catchUp = (f["catch_up"] as? YamlValue.Scalar)?.value?.toBooleanStrictOrNull(),
        )
    }

    /**
     * done is written only when true, and parseObjectives reads a missing done as false.
     */
    private fun encodeObjective(o: Objective): YamlValue.Mapping = YamlValue.Mapping(
        buildMap<String, YamlValue> {
            put("text", scalar(o.text))
            if (o.done) put("done", scalar("true"))
        },
    )

    /**
     * Blank notes are dropped, and parseEvents also maps blank notes to null, so a blank note and
     * no note decode the same way.
     */
    private fun encodeEvent(e: QuestEvent): YamlValue.Mapping = YamlValue.Mapping(
        buildMap<String, YamlValue> {
            put("at", scalar(e.at.toString()))
            e.note?.takeIf { it.isNotBlank() }?.let { put("note", scalar(it)) }
        },
    )

    private fun scalar(value: String): YamlValue.Scalar = YamlValue.Scalar(value)

    private fun requireSchemaVersion(fields: Map<String, YamlValue>) {
        FrontmatterCodecSupport.requireSchemaVersion(fields, SCHEMA_VERSION, "quest", ::QuestFormatException)
    }

    private fun required(fields: Map<String, YamlValue>, key: String): String =
        FrontmatterCodecSupport.required(fields, key, ::QuestFormatException)

    private fun optional(fields: Map<String, YamlValue>, key: String): String? =
        FrontmatterCodecSupport.optional(fields, key, ::QuestFormatException)

    /**
     * An IllegalArgumentException from QuestStatus.fromWire is rewrapped, keeping its message when
     * it has one.
     */
    private fun parseStatus(value: String): QuestStatus =
        try {
            QuestStatus.fromWire(value)
        } catch (e: IllegalArgumentException) {
            throw QuestFormatException(e.message ?: "invalid status", e)
        }

    private fun String.parseUuid(): UUID =
        try {
            UUID.fromString(this)
        } catch (e: IllegalArgumentException) {
            throw QuestFormatException("invalid uuid: '$this'", e)
        }

    /**
     * Accepts both Instant's own form and an ISO offset timestamp. The fallback converts the
     * offset form to the same instant, and encode always writes Instant.toString.
     */
    private fun String.parseInstant(field: String): Instant =
        try {
            Instant.parse(this)
        } catch (e: DateTimeParseException) {
            // Reached only when Instant.parse rejects the text. Only the second parse failure is
            // kept as the cause.
            try {
                OffsetDateTime.parse(this).toInstant()
            } catch (e2: DateTimeParseException) {
                throw QuestFormatException("field '$field' is not an ISO-8601 timestamp: '$this'", e2)
            }
        }

    /**
     * Passed to asBoolOrThrow for the top-level recurring flag.
     */
    private fun recurringError(field: String): QuestFormatException =
        QuestFormatException("'$field' must be true or false")

    /**
     * Passed to asBoolOrThrow for each objective's done flag.
     */
    private fun objectiveDoneError(field: String): QuestFormatException =
        QuestFormatException("'$field' must be true or false")

    /** `tags:` is a scalar list; anything else is malformed. */
    private fun parseTags(node: YamlValue?): List<String> {
        // A missing key means no tags. A present non-list value throws instead of being ignored.
        if (node == null) return emptyList()
        if (node !is YamlValue.Sequence) throw QuestFormatException("'tags' must be a list")
        // Every item must be a scalar; a nested list or mapping fails the whole decode.
        return node.items.map {
            (it as? YamlValue.Scalar)?.value
                ?: throw QuestFormatException("'tags' must be a list of strings")
        }
    }

    /** `objectives:` / `events:` are `YamlValue.Sequence` of `YamlValue.Mapping`. Invalid shape throws. */
    private fun parseObjectives(node: YamlValue?): List<Objective> =
        node.asMappings("objectives").map { m ->
            val text = m.entries.stringField("text", "objectives")
            // Only the empty string is rejected; whitespace-only text is accepted.
            if (text.isEmpty()) throw QuestFormatException("'objectives' entry has empty 'text'")
            Objective(
                text = text,
                done = m.entries["done"].asBoolOrThrow("objectives.done", ::objectiveDoneError) ?: false,
            )
        }

    /**
     * Each event needs a parseable at timestamp; failures name the field as events.at.
     */
    private fun parseEvents(node: YamlValue?): List<QuestEvent> =
        node.asMappings("events").map { m ->
            QuestEvent(
                at = m.entries.stringField("at", "events").parseInstant("events.at"),
                note = m.entries.optionalStringField("note", "events")?.takeIf { it.isNotBlank() },
            )
        }

    /**
     * Shared by objectives and events: a missing node is an empty list, a non-list throws, and
     * every item must be a mapping.
     */
    private fun YamlValue?.asMappings(what: String): List<YamlValue.Mapping> {
        if (this == null) return emptyList()
        if (this !is YamlValue.Sequence) throw QuestFormatException("'$what' must be a list")
        return items.map {
            it as? YamlValue.Mapping
                ?: throw QuestFormatException("'$what' entries must be mappings")
        }
    }

    /** A required string field in a nested mapping; throws if missing or not a scalar. */
    private fun Map<String, YamlValue>.stringField(key: String, in_: String): String =
        when (val v = this[key]) {
            // The error names the list, not the entry's position.
            null -> throw QuestFormatException("'$in_' entry is missing required '$key'")
            is YamlValue.Scalar -> v.value
            else -> throw QuestFormatException("'$in_.$key' must be a single value")
        }

    private fun Map<String, YamlValue>.optionalStringField(key: String, in_: String): String? =
        when (val v = this[key]) {
            // A missing key is allowed, but a list or mapping in its place still throws.
            null -> null
            is YamlValue.Scalar -> v.value
            else -> throw QuestFormatException("'$in_.$key' must be a single value")
        }

}
