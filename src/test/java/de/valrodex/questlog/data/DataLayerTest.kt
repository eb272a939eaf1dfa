/*
 * Tests the data layer without any UI: quest, day-plan and config files, recurrence rules, archive
 * and settings import and export, changelog parsing and example seeding. Tests that touch disk
 * build a QuestRepository over a fresh temporary folder. They all use one shared frontmatter
 * parser and the codecs built on it, so files written in one step are read back through the same
 * code. They mostly write through the repository, then damage or inspect files on disk directly to
 * check how reads cope.
 */
package de.valrodex.questlog.data

import de.valrodex.questlog.data.archive.ArchiveScope
import de.valrodex.questlog.data.archive.ConflictStrategy
import de.valrodex.questlog.data.archive.QuestFolder
import de.valrodex.questlog.data.archive.SettingsImportOutcome
import de.valrodex.questlog.data.changelog.ChangelogParser
import de.valrodex.questlog.data.config.ConfigLoader
import de.valrodex.questlog.data.config.UserConfig
import de.valrodex.questlog.data.day.DayPlan
import de.valrodex.questlog.data.day.DayPlanCodec
import de.valrodex.questlog.data.day.DayPlanQuest
import de.valrodex.questlog.data.day.FileDayPlanStore
import de.valrodex.questlog.data.example.ExampleContent
import de.valrodex.questlog.data.frontmatter.HandRolledFrontmatterParser
import de.valrodex.questlog.data.frontmatter.YamlValue
import de.valrodex.questlog.data.model.Objective
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.model.QuestStatus
import de.valrodex.questlog.data.model.Schedule
import de.valrodex.questlog.data.model.ScheduleFreq
import de.valrodex.questlog.data.model.Weekday
import de.valrodex.questlog.data.quest.FileQuestStore
import de.valrodex.questlog.data.quest.QuestCodec
import de.valrodex.questlog.data.recurrence.RecurrenceResolver
import de.valrodex.questlog.data.recurrence.isDueOn
import de.valrodex.questlog.data.recurrence.isOverdueAsOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID

/** The data jobs' rules, through the same wiring MainActivity uses. */
class DataLayerTest {
    /**
     * JUnit creates a new temporary root before each test and deletes it afterwards, so folder
     * names like quests can repeat across tests.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * One parser instance feeds both codecs and the config loader, so all three read and write the
     * same frontmatter format.
     */
    private val parser = HandRolledFrontmatterParser()
    private val questCodec = QuestCodec(parser)
    private val dayCodec = DayPlanCodec(parser)
    private val configLoader = ConfigLoader(parser)

    /**
     * The quest store, day store and repository all share one folder, so day files land under it
     * in .questlog/days, where the corrupt-day check writes its bad file.
     */
    private fun repo(dir: File) = QuestRepository(
        FileQuestStore(dir, questCodec), configLoader, FileDayPlanStore(dir, dayCodec), dir, parser, questCodec, dayCodec,
    )

    /**
     * Fixed creation and due instants make the due checks predictable. The tags hold an apostrophe
     * and embedded double quotes to exercise quoting on write and read. The objectives mix one
     * done item and one open item.
     */
    private fun quest(title: String, category: String? = "main") = Quest(
        id = UUID.randomUUID(), title = title, status = QuestStatus.ACTIVE, category = category,
        createdAt = Instant.parse("2026-01-05T10:00:00Z"), dueAt = Instant.parse("2026-03-01T10:00:00Z"),
        tags = listOf("a", "don't", "say \"hi\""), objectives = listOf(Objective("first", true), Objective("second")), body = "Body text",
    )

    @Test fun questAndDayFilesRoundTripAndMalformedFilesAreSkipped() = runBlocking {
        val dir = tmp.newFolder("quests")
        val repo = repo(dir)
        val q = quest("Slay the dragon")
        repo.save(q)
        // A file with a random id and an unclosed bracket in its frontmatter. The scan must skip
        // it and report it instead of failing, so only q is returned.
        File(dir, "${UUID.randomUUID()}.md").writeText("---\nnot: [closed\n---\n")
        val scan = repo.scanQuests()
        assertEquals(listOf(q), scan.quests)
        assertEquals(1, scan.skippedFiles.size)

        val plan = DayPlan(LocalDate.of(2026, 3, 1), listOf(DayPlanQuest(q.id, done = true, title = q.title)))
        repo.saveDayPlan(plan)
        // The round trip must keep the done flag and the stored title.
        assertEquals(plan, repo.loadDayPlan(plan.date))
        // "done: maybe" is not a boolean, so this day file is reported as corrupt by its file
        // name.
        File(dir, ".questlog/days/2026-03-02.md").writeText("---\nschema_version: 1\ndate: 2026-03-02\nquests:\n  - id: x\n    done: maybe\n---\n")
        assertEquals(listOf("2026-03-02.md"), repo.corruptDayFiles())

        // A mapping nested under a list item's key stays nested when written and read back.
        val nested = YamlValue.Mapping(mapOf("items" to YamlValue.Sequence(listOf(YamlValue.Mapping(mapOf(
            "name" to YamlValue.Scalar("x"), "at" to YamlValue.Mapping(mapOf("day" to YamlValue.Scalar("1"))),
        ))))))
        assertEquals(nested, parser.parse(parser.serialize(nested, "")).fields)
    }

    @Test fun configSavesAndLoadsAndAMalformedFileFallsBackAndIsBackedUp() = runBlocking {
        val dir = tmp.newFolder("quests")
        val repo = repo(dir)
        // Changes one setting so that a stored config can be told apart from the defaults.
        val changed = UserConfig.DEFAULT.copy(settings = UserConfig.DEFAULT.settings.copy(carryOverdue = false))
        repo.saveConfig(changed)
        assertEquals(changed, repo.loadConfig())
        val file = QuestFolder.configFile(dir)
        // A line of bare colons has no valid key, so the loader returns the defaults instead of
        // throwing.
        file.writeText("---\n: : :\n")
        assertEquals(UserConfig.DEFAULT, configLoader.load(file.readText()))
        repo.saveConfig(changed)
        // Saving over the malformed file leaves a .bak file next to it.
        assertTrue(File(file.parentFile, "config.yml.bak").isFile)
    }

    @Test fun recurrenceNextPreviousDueAndOverdue() {
        // Every second week on Mondays, counted from the anchor Monday. From the day after the
        // anchor, the following Monday is skipped and the next hit lands fourteen days after the
        // anchor. Looking back from the day before that hit, the previous one is the anchor
        // itself.
        val weekly = Schedule(ScheduleFreq.Weekly, interval = 2, weekdays = listOf(Weekday.Mo))
        val anchor = LocalDate.of(2026, 1, 5) // a Monday
        assertEquals(LocalDate.of(2026, 1, 19), RecurrenceResolver.nextOccurrence(weekly, LocalDate.of(2026, 1, 6), anchor))
        assertEquals(LocalDate.of(2026, 1, 5), RecurrenceResolver.previousOccurrence(weekly, LocalDate.of(2026, 1, 18), anchor))
        // Third Friday of the month. The anchor is a Monday the 5th, so the first Friday is the
        // 9th and the third Friday is the 16th.
        val monthly = Schedule(ScheduleFreq.Monthly, weekday = Weekday.Fr, week = 3)
        assertEquals(LocalDate.of(2026, 1, 16), RecurrenceResolver.nextOccurrence(monthly, anchor, anchor))
        // A manual schedule yields no next date.
        assertEquals(null, RecurrenceResolver.nextOccurrence(Schedule.MANUAL, anchor, anchor))

        // q is due at 10:00 UTC on its due day. It counts as due that day and becomes overdue only
        // from the next day.
        val q = quest("Due")
        assertTrue(q.isDueOn(LocalDate.of(2026, 3, 1), ZoneOffset.UTC))
        assertFalse(q.isOverdueAsOf(LocalDate.of(2026, 3, 1), ZoneOffset.UTC))
        assertTrue(q.isOverdueAsOf(LocalDate.of(2026, 3, 2), ZoneOffset.UTC))
        // A daily recurring quest with a start date is not due before the start and is due after
        // it. It is not reported overdue even months later.
        val daily = q.copy(recurring = true, schedule = Schedule.DAILY.copy(start = LocalDate.of(2026, 2, 1)))
        assertFalse(daily.isDueOn(LocalDate.of(2026, 1, 31), ZoneOffset.UTC))
        assertTrue(daily.isDueOn(LocalDate.of(2026, 2, 3), ZoneOffset.UTC))
        assertFalse(daily.isOverdueAsOf(LocalDate.of(2026, 9, 1), ZoneOffset.UTC))
    }

    @Test fun archiveExportThenImportWithEachStrategy() = runBlocking {
        val source = repo(tmp.newFolder("source"))
        val kept = quest("In the archive", category = "lost")
        source.save(kept)
        source.saveDayPlan(DayPlan.ofIds(LocalDate.of(2026, 3, 1), listOf(kept.id)))
        source.saveConfig(UserConfig.DEFAULT)
        // Exports everything: one quest in a category the target does not know, a day plan listing
        // it, and the config.
        val zip = ByteArrayOutputStream().also { source.exportArchive(ArchiveScope.FULL, it, "0.1.0") }.toByteArray()

        // Each strategy gets its own target holding a quest that exists only there and a locally
        // edited copy of the archived quest, so the titles show which side won. PURGE keeps only
        // the archive. REPLACE lets the archive win the clash and keeps local-only quests. KEEP
        // keeps the local copy and the local-only quest.
        for (strategy in ConflictStrategy.entries) {
            val dir = tmp.newFolder(strategy.name)
            val target = repo(dir)
            val local = quest("Only here")
            target.save(local)
            target.save(kept.copy(title = "Local edit"))
            // Preflight reports counts, whether a config is included, and category keys the target
            // does not know, here "lost".
            val pre = target.preflightImport(zip)
            assertEquals(1, pre.questCount)
            assertEquals(1, pre.dayPlanCount)
            assertTrue(pre.hasConfig)
            assertEquals(listOf("lost"), pre.unknownCategoryKeys)
            target.applyImport(zip, strategy)
            val titles = target.loadQuests().map { it.title }.sorted()
            val expected = when (strategy) {
                ConflictStrategy.PURGE -> listOf("In the archive")
                ConflictStrategy.REPLACE -> listOf("In the archive", "Only here")
                ConflictStrategy.KEEP -> listOf("Local edit", "Only here")
            }
            assertEquals(strategy.name, expected, titles)
        }
        // Bytes that are not a zip give an empty preflight result instead of an exception.
        assertTrue(repo(tmp.newFolder("bad")).preflightImport("no zip".toByteArray()).isEmpty)
    }

    @Test fun settingsYamlImportRefusesInvalidAndTooNewFiles() = runBlocking {
        val dir = tmp.newFolder("quests")
        val repo = repo(dir)
        // Exporting with no saved config writes the defaults, exactly as the loader serializes
        // them.
        val yaml = ByteArrayOutputStream().also { repo.exportSettingsYaml(it) }.toString()
        assertEquals(configLoader.serialize(UserConfig.DEFAULT), yaml)
        assertTrue(repo.importSettingsYaml("just words".toByteArray()) is SettingsImportOutcome.Invalid)
        // Raising schema_version above what the app accepts must be refused as too new.
        val tooNew = yaml.replace(Regex("schema_version: \\d+"), "schema_version: 999")
        assertEquals(SettingsImportOutcome.TooNew, repo.importSettingsYaml(tooNew.toByteArray()))
        // Neither refused import wrote a config file.
        assertFalse(QuestFolder.configFile(dir).exists())
        assertEquals(SettingsImportOutcome.Applied, repo.importSettingsYaml(yaml.toByteArray()))
        // An applied import stores the YAML unchanged.
        assertEquals(yaml, QuestFolder.configFile(dir).readText())
    }

    @Test fun changelogParserSkipsUnreleasedAndJoinsWrappedEntries() {
        // The Unreleased section is dropped, and an indented continuation line is joined to its
        // bullet with one space. The link reference line at the end does not become an entry.
        val releases = ChangelogParser.parse(
            """
            # Changelog
            ## [Unreleased]
            ### Added
            - not yet
            ## [0.2.0] - 2026-12-01
            ### Added
            - A long entry
              that wraps
            ### Fixed
            - A fix
            ## [0.1.0]
            - Plain bullet
            [0.2.0]: https://example.invalid
            """.trimIndent(),
        )
        assertEquals(listOf("0.2.0", "0.1.0"), releases.map { it.version })
        assertEquals("2026-12-01", releases[0].date)
        assertEquals(listOf("Added", "Fixed"), releases[0].sections.map { it.name })
        assertEquals("A long entry that wraps", releases[0].sections[0].entries.single())
        // Bullets under a release with no subheading land in a single section.
        assertEquals(listOf("Plain bullet"), releases[1].sections.single().entries)
    }

    @Test fun exampleSeedingWritesQuestsAndTodaysPlan() = runBlocking {
        val dir = tmp.newFolder("quests")
        val repo = repo(dir)
        // Seeding without the day plan writes every example quest but no plan for today. The
        // default call then adds a plan whose entries all point at stored quests.
        repo.seedExamples(writeDayPlan = false)
        assertEquals(ExampleContent.quests().size, repo.loadQuests().size)
        assertEquals(null, repo.loadDayPlan(LocalDate.now()))
        repo.seedExamples()
        val plan = repo.loadDayPlan(LocalDate.now())!!
        val ids = repo.loadQuests().map { it.id }.toSet()
        assertTrue(plan.quests.isNotEmpty() && plan.questIds.all { it in ids })
    }
}
