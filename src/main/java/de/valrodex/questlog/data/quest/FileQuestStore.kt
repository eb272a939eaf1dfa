/*
 * Maps quest ids to file names through fileFor, so scan, get, save and delete all agree on naming,
 * and only the codec turns file text into a Quest and back.
 */
package de.valrodex.questlog.data.quest

import de.valrodex.questlog.data.atomicWriteText
import de.valrodex.questlog.data.model.Quest
import java.io.File
import java.util.UUID

/**
 * One Quest per `<uuid>.md` file in a flat directory. Writes are atomic; [scan] sweeps
 * leftover `*.tmp` files; files that fail to parse are skipped and reported rather than
 * failing the whole scan.
 */
class FileQuestStore(
    private val baseDir: File,
    private val codec: QuestCodec,
) : QuestStore {
    override fun scan(): QuestScan {
        // A missing or unreadable folder makes listFiles return null, which gives an empty scan.
        val files = baseDir.listFiles { f -> f.isFile } ?: return QuestScan(emptyList(), emptyList())
        // The array still holds the deleted tmp entries, and the name check below drops them.
        files.filter { it.name.endsWith(".tmp") }.forEach { it.delete() }
        val quests = mutableListOf<Quest>()
        val skipped = mutableListOf<String>()
        for (file in files) {
            if (!isQuestFile(file.name)) continue
            try {
                quests += codec.decode(file.readText())
            } catch (e: Exception) {
                skipped += file.name
            }
        }
        quests.sortWith(compareBy({ it.createdAt }, { it.id }))
        return QuestScan(quests, skipped.sorted())
    }

    @Throws(QuestFormatException::class)
    override fun get(id: UUID): Quest? {
        val file = fileFor(id)
        // Unlike scan, this does not catch decode errors, so they reach the caller.
        return if (!file.isFile) null else codec.decode(file.readText())
    }

    override fun save(quest: Quest) {
        // Creates the folder on the first save.
        if (!baseDir.exists()) baseDir.mkdirs()
        fileFor(quest.id).atomicWriteText(codec.encode(quest))
    }

    override fun delete(id: UUID) {
        fileFor(id).delete()
    }

    private fun fileFor(id: UUID): File = File(baseDir, "$id.md")

    private fun isQuestFile(name: String): Boolean {
        if (!name.endsWith(".md")) return false
        return try {
            UUID.fromString(name.removeSuffix(".md"))
            true
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
