package de.valrodex.questlog.data.archive

import java.io.File
import java.util.UUID

/**
 * Gemeinsames Wissen über das Layout eines QuestLog-Wurzelordners.
 */
object QuestFolder {
    const val DOT_DIR = ".questlog"
    const val CONFIG_FILE = "config.yml"
    const val CONFIG_ENTRY = "$DOT_DIR/$CONFIG_FILE"
    const val ORDER_FILE = "order.yml"
    const val ORDER_ENTRY = "$DOT_DIR/$ORDER_FILE"

    // -- Wohin Configuration / Order geschrieben werden. --

    fun configFile(root: File): File = File(File(root, DOT_DIR), CONFIG_FILE)

    fun orderFile(root: File): File = File(File(root, DOT_DIR), ORDER_FILE)
    const val DAYS_DIR = "days"
    const val DAYS_ENTRY_PREFIX = "$DOT_DIR/$DAYS_DIR/"

    fun daysDir(root: File): File = File(File(root, DOT_DIR), DAYS_DIR)

    /** Eine Side-Quest-Datei hat den Namen einer UUID. */
    fun questFiles(root: File): List<File> =
        root.listFiles { f -> f.isFile && isQuestFileName(f.name) }?.toList().orEmpty()

    /**
     * If the days directory is missing, listFiles returns null and this yields an empty list.
     */
    fun dayFiles(root: File): List<File> =
        daysDir(root).listFiles { f -> f.isFile && f.name.endsWith(".md") }?.toList().orEmpty()

    fun isQuestFileName(name: String): Boolean {
        if (!name.endsWith(".md")) return false
        return try {
            // Only the part before `.md` must parse as a UUID. For example, `notes.md` fails and
            // returns false.
            UUID.fromString(name.removeSuffix(".md"))
            true
        } catch (_: IllegalArgumentException) {
            false
        }
    }

    /**
     * Ordnet einen Backup-Eintrag (Pfad relativ zur Wurzel, `/`-getrennt) einer Dateiart zu.
     * Alles, was nicht in dieses Layout passt, wird ignoriert (z. B. `.obsidian`).
     */
    fun classify(entryPath: String): FileKind? {
        // Backslashes become slashes, so entries with Windows separators classify the same.
        val path = entryPath.replace('\\', '/')
        if (path.endsWith("/")) return null // Verzeichnis
        if (path == CONFIG_ENTRY) return FileKind.CONFIG
        if (path == ORDER_ENTRY) return FileKind.ORDER
        // A day plan must sit directly in days. `.questlog/days/a/b.md` still has a slash after
        // the prefix and is ignored.
        if (path.startsWith(DAYS_ENTRY_PREFIX) && path.endsWith(".md")) {
            val name = path.substring(DAYS_ENTRY_PREFIX.length)
            if (!name.contains('/')) return FileKind.DAY_PLAN
        }
        // Quest files live only at the root, so any path containing a slash is not a quest.
        if (!path.contains('/') && isQuestFileName(path)) return FileKind.QUEST
        return null
    }

    /** Ziel einer Backup-Datei im Wurzelordner. */
    fun targetFor(root: File, entryPath: String): File {
        return File(root, entryPath.replace('\\', '/'))
    }
}
