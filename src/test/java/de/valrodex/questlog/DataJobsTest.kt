/*
 * Drives the Data screen's export, import, example and clear actions, then checks the files and
 * the repository state they leave. seed stores two quests, a day plan for today that holds only
 * dragon, and a non-default config, changed, so the tests can tell whether the config survives.
 * Document pickers are answered through Robolectric's shadow activity: answerPicker takes the
 * pending activity-for-result request and sends back either a file URI or a cancel. archive builds
 * a full backup zip holding extra quests that the folder then lacks. OnboardingTest covers the
 * first-run screen, with no config and no quests in place.
 */
package de.valrodex.questlog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.archive.ArchiveScope
import de.valrodex.questlog.data.archive.QuestFolder
import de.valrodex.questlog.data.config.DefaultPage
import de.valrodex.questlog.data.config.UserConfig
import de.valrodex.questlog.data.day.DayPlan
import de.valrodex.questlog.data.example.ExampleContent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate
import java.util.zip.ZipFile

class DataJobsTest : AppTest() {
    private val dragon = quest("Slay the dragon")
    private val bard = quest("Rescue the bard")
    /**
     * Differs from the default in default page and carry-overdue, so clearing data can be seen to
     * keep this exact config and the settings import can turn carry_overdue back on.
     */
    private val changed = UserConfig.DEFAULT.copy(settings = UserConfig.DEFAULT.settings.copy(defaultPage = DefaultPage.DayView, carryOverdue = false))

    override suspend fun seed(repo: QuestRepository) {
        repo.save(dragon)
        repo.save(bard)
        repo.saveDayPlan(DayPlan.ofIds(LocalDate.now(), listOf(dragon.id)))
        repo.saveConfig(changed)
    }

    private fun openData() {
        clickIcon("Open drawer")
        click("Data")
    }

    /** The Data screen's button [t]; the last one where two share a label (archive scope "settings"). */
    private fun button(t: String) {
        // The button is scrolled into view before the click because it may sit below the visible
        // part of the screen.
        compose.onAllNodes(hasText(t) and hasClickAction()).onLast().performScrollTo().performClick()
        compose.waitForIdle()
    }

    /** Answers the document picker the app just opened with [file], or cancels it. */
    private fun answerPicker(file: File?) {
        val shadow = shadowOf(compose.activity)
        // Takes the request the app just started; if no picker was opened this is null and the
        // next line fails the test.
        val started = shadow.nextStartedActivityForResult
        if (file == null) shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        else shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        compose.waitForIdle()
    }

    private fun archive(vararg extra: de.valrodex.questlog.data.model.Quest): File {
        // The zip is written beside the quest folder rather than inside it.
        val file = File(questDir.parentFile, "backup.zip")
        runBlocking {
            extra.forEach { repo.save(it) }
            file.outputStream().use { repo.exportArchive(ArchiveScope.FULL, it, "0.1.0") }
            // Deleting the extras after the export leaves them only in the zip, so an import can
            // show them arriving.
            extra.forEach { repo.delete(it.id) }
        }
        return file
    }

    @Test fun exportAQuestsOnlyArchiveAndCancelOne() {
        openData()
        button("Export quests")
        // The export target starts out missing; the app writes the archive into it through the
        // picker's URI.
        val zip = File(questDir.parentFile, "out.zip")
        answerPicker(zip)
        shows("Archive exported.")
        val names = ZipFile(zip).use { z -> z.entries().toList().map { it.name } }
        // A quests-only export must hold the archive marker and the quest files but no config.yml;
        // the names list becomes the failure message.
        assertTrue(names.toString(), "questlog-archive.txt" in names && "${dragon.id}.md" in names && names.none { it.contains("config.yml") })
        button("Export full")
        answerPicker(null)
        shows("Export cancelled; nothing was written.")
    }

    @Test fun importAnArchiveKeepingExistingFiles() {
        val ring = quest("Find the ring")
        val zip = archive(ring)
        // The dragon file is edited on disk after the archive was built, so the archive still
        // holds the old title; Keep existing files must leave the edited title in place.
        File(questDir, "${dragon.id}.md").writeText(File(questDir, "${dragon.id}.md").readText().replace("Slay the dragon", "Slay the red dragon"))
        openData()
        button("Import archive")
        answerPicker(zip)
        // Three quests: dragon and bard from the folder, plus ring from the archive.
        shows("Quests: 3")
        click("Keep existing files")
        eventually { quests().any { it.id == ring.id } }
        assertEquals("Slay the red dragon", quests().single { it.id == dragon.id }.title)
    }

    @Test fun importRefusesAFileThatIsNoArchive() {
        // A plain text file with a .zip name must be refused as no backup.
        val junk = File(questDir.parentFile, "notes.zip").apply { writeText("just some notes") }
        openData()
        button("Import archive")
        answerPicker(junk)
        shows("That file is no Quest Log backup.")
    }

    @Test fun settingsYamlExportAndImportRefusesInvalidAndTooNew() {
        openData()
        button("Export settings")
        val yaml = File(questDir.parentFile, "settings.yaml")
        answerPicker(yaml)
        eventually { yaml.length() > 0 }
        // The exported settings must match config.yml's text exactly.
        assertEquals(QuestFolder.configFile(questDir).readText(), yaml.readText())
        val bad = File(questDir.parentFile, "bad.yaml").apply { writeText("just words") }
        button("Import settings")
        answerPicker(bad)
        shows("Not a valid settings file", substring = true)
        // Raising schema_version to 999 triggers the newer-version refusal while the rest of the
        // file stays valid.
        val newer = File(questDir.parentFile, "newer.yaml").apply { writeText(yaml.readText().replace(Regex("schema_version: \\d+"), "schema_version: 999")) }
        button("Import settings")
        answerPicker(newer)
        shows("Those settings are from a newer version of Quest Log.")
        // The only change is carry_overdue back to true, the opposite of the seeded config, so a
        // successful import shows in the loaded settings.
        val good = File(questDir.parentFile, "good.yaml").apply { writeText(yaml.readText().replace("carry_overdue: false", "carry_overdue: true")) }
        button("Import settings")
        answerPicker(good)
        shows("Settings imported.")
        assertTrue(runBlocking { repo.loadConfig() }.settings.carryOverdue)
    }

    @Test fun exampleQuestsWithoutReplacingTodaysPlan() {
        openData()
        button("Add example quests")
        shows("Add example quests?")
        click("Add")
        // The two seeded quests plus every example quest.
        eventually { quests().size == 2 + ExampleContent.quests().size }
        // Adding examples must leave today's plan as it was, holding only dragon.
        assertEquals(listOf(dragon.id), runBlocking { repo.loadDayPlan(LocalDate.now()) }!!.questIds)
    }

    @Test fun clearAllDataKeepsTheConfig() {
        openData()
        button("Clear all data")
        click("Delete…")
        shows("Really delete everything?")
        click("Delete")
        // After clearing, day files and quests are gone, yet the config still equals the seeded
        // one.
        eventually { QuestFolder.dayFiles(questDir).isEmpty() }
        assertTrue(quests().isEmpty())
        assertEquals(changed, runBlocking { repo.loadConfig() })
    }
}

/** First run: no config.yml and no quest files. */
class OnboardingTest : AppTest() {
    @Test fun exampleQuestsLeaveOnboardingWithAConfig() {
        shows("Welcome to Quest Log")
        click("Try with example quests")
        eventually { QuestFolder.configFile(questDir).isFile }
        assertEquals(ExampleContent.quests().size, quests().size)
        shows("Quests")
    }

    @Test fun anEmptyFolderToo() {
        click("Start with an empty folder")
        eventually { QuestFolder.configFile(questDir).isFile }
        shows("Quests")
        assertTrue(quests().isEmpty())
    }

    @Test fun importABackupFromOnboarding() {
        // A second repository in another folder produces the backup, so the onboarding folder
        // stays empty until the import.
        val elsewhere = repoAt(File(questDir.parentFile, "elsewhere"))
        val zip = File(questDir.parentFile, "backup.zip")
        runBlocking {
            elsewhere.save(quest("Find the ring"))
            zip.outputStream().use { elsewhere.exportArchive(ArchiveScope.FULL, it, "0.1.0") }
        }
        click("📦  Import backup (.zip)")
        val shadow = shadowOf(compose.activity)
        // The picker is answered inline because answerPicker is private to DataJobsTest.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip)))
        compose.waitForIdle()
        click("Import")
        shows("Find the ring")
        // An import from onboarding must also leave a config file behind.
        eventually { QuestFolder.configFile(questDir).isFile }
    }
}
