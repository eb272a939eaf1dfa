/*
 * Keeps each DayPlan as a Markdown file named after its date, converting text to and from plans
 * through the codec. Nothing is cached, so every call lists or reads the directory again. An
 * unreadable file does not make a read throw: get returns null, mostRecentBefore skips it, and
 * corruptFiles reports it by name.
 */
package de.valrodex.questlog.data.day

import de.valrodex.questlog.data.atomicWriteText
import java.io.File
import java.time.LocalDate

/**
 * Stores one day per file as `<baseDir>/.questlog/days/YYYY-MM-DD.md`. Writes are atomic.
 */
class FileDayPlanStore(
    private val baseDir: File,
    private val codec: DayPlanCodec,
) : DayPlanStore {
    override fun get(date: LocalDate): DayPlan? {
        val file = fileFor(date)
        // A missing file, or a directory with that name, yields null before any read.
        if (!file.isFile) return null
        return try {
            codec.decode(file.readText())
        } catch (_: Exception) {
            null // corrupt day files degrade to "no plan" — corruptFiles() is the loud surface
        }
    }

    override fun save(plan: DayPlan) {
        val dir = daysDir()
        if (!dir.exists()) dir.mkdirs()
        // The name uses the same "$date.md" form as fileFor, so get and delete find what save
        // wrote.
        File(dir, "${plan.date}.md").atomicWriteText(codec.encode(plan))
    }

    override fun delete(date: LocalDate): Boolean = fileFor(date).delete()

    override fun mostRecentBefore(before: LocalDate): DayPlan? {
        val dir = daysDir()
        if (!dir.isDirectory) return null
        return dir
            .listFiles()
            ?.asSequence()
            .orEmpty()
            .filter { it.isFile && it.name.endsWith(".md") }
            .mapNotNull { file ->
                val date =
                    try {
                        // Names that are not ISO dates, such as "notes.md", are dropped here and
                        // never decoded.
                        LocalDate.parse(file.name.removeSuffix(".md"))
                    } catch (_: Exception) {
                        null
                    }
                date?.let { it to file }
            }
            .filter { (date, _) -> date.isBefore(before) }
            .sortedByDescending { it.first }
            // One corrupt day file must not hide older readable plans.
            .mapNotNull { (_, file) ->
                try {
                    // Decoding stops at the first plan that reads: if 05-03 is corrupt and 05-02
                    // reads, 05-02 is returned.
                    codec.decode(file.readText())
                } catch (_: Exception) {
                    null
                }
            }
            .firstOrNull()
    }

    override fun corruptFiles(): List<String> {
        val dir = daysDir()
        if (!dir.isDirectory) return emptyList()
        // Names are not parsed as dates here, so any .md file that fails to decode is listed.
        return (dir.listFiles { file -> file.isFile && file.name.endsWith(".md") } ?: emptyArray())
            .filter { file ->
                try {
                    codec.decode(file.readText())
                    false
                } catch (_: Exception) {
                    true
                }
            }
            .map { it.name }
            .sorted()
    }

    private fun daysDir(): File = File(File(baseDir, DOT_DIR), DAYS_DIR)

    private fun fileFor(date: LocalDate): File = File(daysDir(), "$date.md")

    private companion object {
        const val DOT_DIR = ".questlog"
        const val DAYS_DIR = "days"
    }
}
