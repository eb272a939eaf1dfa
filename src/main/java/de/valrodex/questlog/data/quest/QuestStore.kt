package de.valrodex.questlog.data.quest

import de.valrodex.questlog.data.model.Quest
import java.util.UUID

/** Read/write access to the folder of `<uuid>.md` quest files. */
interface QuestStore {
    /**
     * Load every parseable quest, sorted oldest-first by [Quest.createdAt] with id as a
     * stable tie-breaker. Unparseable quest files are skipped and reported in [QuestScan];
     * leftover `*.tmp` files are removed.
     */
    fun scan(): QuestScan

    /** Convenience subset of [scan] that keeps only quests and drops the skip report. */
    fun list(): List<Quest> = scan().quests

    /**
     * The quest with this [id], or null if no such file exists.
     *
     * @throws QuestFormatException if a quest file with that id exists but cannot be decoded.
     */
    @Throws(QuestFormatException::class)
    fun get(id: UUID): Quest?

    /** Persist [quest], overwriting any existing file for the same id. */
    fun save(quest: Quest)

    /** Delete the quest file for [id]; no-op if it does not exist. */
    fun delete(id: UUID)
}
