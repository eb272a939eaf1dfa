package de.valrodex.questlog.data

import de.valrodex.questlog.data.archive.ArchiveExporter
import de.valrodex.questlog.data.archive.ArchiveImporter
import de.valrodex.questlog.data.archive.ArchiveScope
import de.valrodex.questlog.data.archive.ConflictStrategy
import de.valrodex.questlog.data.archive.ImportPreflight
import de.valrodex.questlog.data.archive.ImportResult
import de.valrodex.questlog.data.archive.QuestFolder
import de.valrodex.questlog.data.archive.SettingsImportOutcome
import de.valrodex.questlog.data.config.ConfigLoader
import de.valrodex.questlog.data.config.UserConfig
import de.valrodex.questlog.data.day.DayPlan
import de.valrodex.questlog.data.day.DayPlanCodec
import de.valrodex.questlog.data.day.DayPlanStore
import de.valrodex.questlog.data.example.ExampleContent
import de.valrodex.questlog.data.example.ExamplePack
import de.valrodex.questlog.data.frontmatter.FrontmatterParser
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.model.Schedule
import de.valrodex.questlog.data.order.OrderManifest
import de.valrodex.questlog.data.order.OrderManifestStore
import de.valrodex.questlog.data.quest.QuestCodec
import de.valrodex.questlog.data.quest.QuestScan
import de.valrodex.questlog.data.quest.QuestStore
import de.valrodex.questlog.data.recurrence.RecurrenceResolver
import de.valrodex.questlog.data.recurrence.isDueOn

import java.io.File
import java.io.OutputStream
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Single entry point for all quest/day-plan file access, exposed as `suspend`
 * functions backed by the synchronous [QuestStore] / [DayPlanStore].
 *
 * All file I/O is performed on [Dispatchers.IO].
 */
class QuestRepository(
    private val store: QuestStore,
    private val configLoader: ConfigLoader,
    private val dayPlanStore: DayPlanStore,
    private val questDir: File,
    parser: FrontmatterParser,
    questCodec: QuestCodec,
    dayPlanCodec: DayPlanCodec,
) {
    suspend fun loadQuests(): List<Quest> = withContext(Dispatchers.IO) { store.list() }

    suspend fun scanQuests(): QuestScan = withContext(Dispatchers.IO) { store.scan() }

    /** Names of day files whose frontmatter could not be read. */
    suspend fun corruptDayFiles(): List<String> = withContext(Dispatchers.IO) { dayPlanStore.corruptFiles() }

    /**
     * Moves every quest in the given swimlane ([recurring]) with category
     * [fromKey] to [toKey]. Returns the number of quests moved.
     */
    suspend fun changeCategory(recurring: Boolean, fromKey: String, toKey: String): Int =
        withContext(Dispatchers.IO) {
            var moved = 0
            // Each quest is saved on its own. If a save throws, the quests already saved keep the
            // new category, and the count is never returned.
            store.scan().quests
                .filter { it.recurring == recurring && it.category == fromKey }
                .forEach { quest ->
                    store.save(quest.copy(category = toKey))
                    moved += 1
                }
            moved
        }

    /**
     * Deletes every quest in the given swimlane ([recurring]) with category
     * [key]. Returns the number of quests deleted.
     */
    suspend fun deleteQuestsWithCategory(recurring: Boolean, key: String): Int =
        withContext(Dispatchers.IO) {
            var deleted = 0
            store.scan().quests
                .filter { it.recurring == recurring && it.category == key }
                .forEach { quest ->
                    store.delete(quest.id)
                    deleted += 1
                }
            deleted
        }

    suspend fun loadConfig(): UserConfig = withContext(Dispatchers.IO) {
        configLoader.loadFromDir(questDir)
    }

    suspend fun saveConfig(config: UserConfig) = withContext(Dispatchers.IO) {
        configLoader.saveToDir(questDir, config)
    }

    /**
     * Migration: a recurring quest stored without a schedule is given the daily
     * schedule. Returns how many quests were rewritten.
     */
    suspend fun migrateLegacyRecurringSchedules(): Int = withContext(Dispatchers.IO) {
        var migrated = 0
        // Saved quests get a non-null schedule, so running this again only rewrites quests still
        // missing one.
        store.scan().quests
            .filter { it.recurring && it.schedule == null }
            .forEach { quest ->
                store.save(quest.copy(schedule = Schedule.DAILY))
                migrated++
            }
        migrated
    }

    /**
     * Ids of recurring quests whose due dates are waiting in a day file: catch-up is on for the
     * quest (per-quest flag, else [globalCatchUp]), it is not due today, and its most recent
     * catch-up window (previous occurrence → [today]) was never marked done on its day file.
     * Missing day files count as "never marked done"; only done marks satisfy a window.
     */
    suspend fun carriedDueQuestIds(
        quests: List<Quest>,
        globalCatchUp: Boolean,
        today: LocalDate,
    ): Set<UUID> = withContext(Dispatchers.IO) {
        // This one zone is read once and used for both the due check and the creation-date
        // conversion, so the two agree on what "today" is.
        val zone = ZoneId.systemDefault()
        quests.mapNotNullTo(mutableSetOf()) { quest ->
            if (!quest.recurring || quest.status.isTerminal) return@mapNotNullTo null
            val schedule = quest.schedule ?: return@mapNotNullTo null
            // A null per-quest catch-up flag falls back to the global setting. Quests due today
            // are skipped here because they are already due.
            if (!(schedule.catchUp ?: globalCatchUp) || quest.isDueOn(today, zone)) return@mapNotNullTo null
            // Without an explicit start, the schedule counts from the creation date in the same
            // system zone used for the due check.
            val start = schedule.start ?: quest.createdAt.atZone(zone).toLocalDate()
            // The search ends at yesterday, so an occurrence falling on today is never taken as
            // "previous". For example, with a Monday-only schedule and today a Wednesday, the
            // previous occurrence is this Monday, and the window checked is Monday and Tuesday.
            val previous = RecurrenceResolver.previousOccurrence(schedule, today.minusDays(1), start)
                ?: return@mapNotNullTo null // never due before today → nothing to carry over
            if (wasMarkedDoneBetween(quest.id, previous, today)) null else quest.id
        }
    }

    /** Is [questId] marked done on some day file at [from] or after, up to (excluding) [to]? */
    private fun wasMarkedDoneBetween(questId: UUID, from: LocalDate, to: LocalDate): Boolean {
        var date = from
        // If [from] is not before [to], the loop never runs and the result is false. Each day in
        // the window costs one day-file read.
        while (date.isBefore(to)) {
            // A missing day file gives null, which the `== true` turns into false. So an absent
            // file counts as not done, matching the contract above.
            val done = dayPlanStore.get(date)?.quests?.any { it.id == questId && it.done } == true
            if (done) return true
            date = date.plusDays(1)
        }
        return false
    }

    suspend fun save(quest: Quest) = withContext(Dispatchers.IO) { store.save(quest) }

    suspend fun delete(id: UUID) = withContext(Dispatchers.IO) { store.delete(id) }

    suspend fun loadDayPlan(date: LocalDate): DayPlan? = withContext(Dispatchers.IO) { dayPlanStore.get(date) }

    suspend fun saveDayPlan(plan: DayPlan) = withContext(Dispatchers.IO) { dayPlanStore.save(plan) }

    /** Deletes the day file for [date]; returns whether a file was removed. */
    suspend fun deleteDayPlan(date: LocalDate): Boolean =
        withContext(Dispatchers.IO) { dayPlanStore.delete(date) }

    /** The newest day file strictly before [date]. */
    suspend fun mostRecentDayPlanBefore(date: LocalDate): DayPlan? =
        withContext(Dispatchers.IO) { dayPlanStore.mostRecentBefore(date) }

    suspend fun loadOrder(): OrderManifest = withContext(Dispatchers.IO) { orderStore.loadFromDir(questDir) }

    suspend fun saveOrder(manifest: OrderManifest) = withContext(Dispatchers.IO) { orderStore.saveToDir(questDir, manifest) }

    // ── Backup / restore ─────────────────────────────────────────────────────

    private val exporter = ArchiveExporter(questDir)
    /**
     * The unstored constructor parameters are used only by these initializers. The functions above
     * reference them only after construction has finished.
     */
    private val importer = ArchiveImporter(questDir, parser, questCodec, dayPlanCodec, configLoader)
    private val orderStore = OrderManifestStore(parser)

    suspend fun exportArchive(
        scope: ArchiveScope,
        out: OutputStream,
        appVersion: String? = null,
    ) = withContext(Dispatchers.IO) {
        exporter.export(scope, out, appVersion)
    }

    suspend fun exportSettingsYaml(out: OutputStream) = withContext(Dispatchers.IO) {
        val file = QuestFolder.configFile(questDir)
        // Without a config file, the export still writes YAML, namely the serialized default
        // config.
        val yaml = if (file.isFile) file.readText() else configLoader.serialize(UserConfig.DEFAULT)
        out.write(yaml.toByteArray(Charsets.UTF_8))
    }

    suspend fun importSettingsYaml(bytes: ByteArray): SettingsImportOutcome =
        withContext(Dispatchers.IO) { importer.importConfigYaml(bytes) }

    suspend fun preflightImport(bytes: ByteArray): ImportPreflight =
        withContext(Dispatchers.IO) { importer.preflight(bytes) }

    suspend fun applyImport(bytes: ByteArray, strategy: ConflictStrategy): ImportResult =
        withContext(Dispatchers.IO) { importer.apply(bytes, strategy) }

    // ── Reset ────────────────────────────────────────────────────────────────

    /** True when quests or day files exist. */
    suspend fun hasExistingData(): Boolean = withContext(Dispatchers.IO) {
        // The config and order files are not counted, so a folder holding only those reports no
        // data.
        QuestFolder.questFiles(questDir).isNotEmpty() ||
            QuestFolder.dayFiles(questDir).isNotEmpty()
    }

    /**
     * Deletes quest files, day files and the order file; the config is kept.
     * Returns whether the order file was deleted.
     */
    suspend fun clearLogData(): Boolean = withContext(Dispatchers.IO) {
        // Per-file delete results are ignored, and a file that cannot be removed is silently left
        // behind.
        QuestFolder.questFiles(questDir).forEach { it.delete() }
        QuestFolder.dayFiles(questDir).forEach { it.delete() }
        // As the last expression, this delete's result becomes the return value. It is false when
        // no order file existed.
        QuestFolder.orderFile(questDir).delete()
    }

    /**
     * Deletes quest files, day files and the order file and writes the
     * default config fresh.
     */
    suspend fun factoryReset() = withContext(Dispatchers.IO) {
        QuestFolder.questFiles(questDir).forEach { it.delete() }
        QuestFolder.dayFiles(questDir).forEach { it.delete() }
        QuestFolder.orderFile(questDir).delete()
        // The config is overwritten with the default rather than deleted, so a config file exists
        // after a reset.
        configLoader.saveToDir(questDir, UserConfig.DEFAULT)
    }

    // ── Example content ──────────────────────────────────────────────────────

    /**
     * Seeds [pack]'s example quests and, unless [writeDayPlan] is false, its
     * example day file.
     */
    suspend fun seedExamples(pack: ExamplePack = ExamplePack.DEFAULT, writeDayPlan: Boolean = true) = withContext(Dispatchers.IO) {
        // Quests are saved before the day file, so the example day file is written only after
        // every example quest has been saved.
        ExampleContent.quests(pack).forEach { store.save(it) }
        if (writeDayPlan) dayPlanStore.save(ExampleContent.dayPlan(pack))
    }
}
