/*
 * Exercises the quest lists, creating, editing, status changes, objectives, history entries and
 * tab ordering through the UI, and checks the quest files each step writes. seed stores five
 * quests across main, side, recurring and completed, plus one file that cannot be parsed, for the
 * skipped-files banner. The @Before waits for the dragon row, so no test acts before the initial
 * load. Most tests wrap their reread in eventually and only then assert on a single stored quest,
 * because the save lands after the click.
 */
package de.valrodex.questlog

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.model.Objective
import de.valrodex.questlog.data.model.QuestEvent
import de.valrodex.questlog.data.model.QuestStatus
import de.valrodex.questlog.data.model.ScheduleFreq
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.runBlocking
import java.io.File
import java.time.Instant

class QuestJobsTest : AppTest() {
    /**
     * Two open objectives and one history event give the objective and history tests their rows.
     */
    private val dragon = quest("Slay the dragon").copy(
        objectives = listOf(Objective("Find the cave"), Objective("Sharpen the sword")),
        events = listOf(QuestEvent(Instant.parse("2026-01-06T10:00:00Z"), "Heard of the dragon")),
    )
    /**
     * Two events, so the history test can delete one entry per way of leaving.
     */
    private val bard = quest("Rescue the bard").copy(
        events = listOf(QuestEvent(Instant.parse("2026-01-07T10:00:00Z"), "Met the bard"), QuestEvent(Instant.parse("2026-01-08T10:00:00Z"), "Paid the bard")),
    )

    override suspend fun seed(repo: QuestRepository) {
        repo.save(dragon)
        repo.save(bard)
        repo.save(quest("Brew a potion", category = "side"))
        repo.save(quest("Feed the cat", category = null, recurring = true))
        repo.save(quest("Old war", category = "main").copy(status = QuestStatus.COMPLETED))
        // The unclosed bracket makes the front matter unparsable, so the list shows a banner
        // counting one skipped file.
        File(questDir, "00000000-0000-0000-0000-000000000000.md").writeText("---\ntitle: [broken\n---\n")
    }

    /**
     * Matches a text field by its label or by its current text.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /** The quests are loaded after the activity starts; a quest saved before that would be read over. */
    @Before fun listShown() = shows("Slay the dragon")

    @Test fun tabsListTheirQuestsAndTheBannerCountsSkippedFiles() {
        shows("1 file couldn't be read and was skipped")
        shows("Slay the dragon")
        clickTab("Side")
        shows("Brew a potion")
        clickTab("Recurring")
        shows("Feed the cat")
        clickTab("Completed")
        shows("Old war")
    }

    @Test fun createAQuestRefusesAnEmptyTitleAndWritesTheFile() {
        clickIcon("Add Quest")
        shows("New quest")
        text("Save").assertIsNotEnabled()
        field("Title *").performTextInput("Find the grail")
        field("Reward").performTextInput("Eternal life")
        field("Tags (comma-separated)").performTextInput("holy, quest")
        // epic is the difficulty choice, checked below.
        click("epic")
        click("Save")
        eventually { quests().any { it.title == "Find the grail" } }
        shows("Find the grail")
        val saved = quests().single { it.title == "Find the grail" }
        // No category was picked in the form, and the new quest is stored under main.
        assertEquals("main", saved.category)
        assertEquals("Eternal life", saved.reward)
        assertEquals(listOf("holy", "quest"), saved.tags)
        assertEquals("epic", saved.difficulty)
    }

    @Test fun aRecurringQuestGetsItsSchedule() {
        clickIcon("Add Quest")
        field("Title *").performTextInput("Water the plants")
        click("Recurring")
        click("Manual (add by hand)")
        // The schedule is switched from Manual to Daily in its picker; the form then reads Every
        // day.
        click("Manual")
        click("Daily")
        click("Done")
        shows("Every day")
        click("Save")
        eventually { quests().any { it.title == "Water the plants" } }
        shows("Slay the dragon")
        clickTab("Recurring")
        shows("Water the plants")
        val saved = quests().single { it.title == "Water the plants" }
        assertTrue(saved.recurring)
        assertEquals(ScheduleFreq.Daily, saved.schedule?.freq)
        // The recurring quest is stored with the category key recurring.
        assertEquals("recurring", saved.category)
    }

    @Test fun detailsOpenAndEditWritesTheSameFile() {
        click("Slay the dragon")
        shows("Heard of the dragon")
        clickIcon("Edit quest")
        shows("Edit quest")
        // The title field is found by its current text.
        field("Slay the dragon").performTextReplacement("Tame the dragon")
        click("Save")
        eventually { quests().single { it.id == dragon.id }.title == "Tame the dragon" }
        // After saving, the details screen with its history is shown again.
        shows("Heard of the dragon")
        back()
        shows("Rescue the bard")
        shows("Tame the dragon")
        assertEquals("Tame the dragon", quests().single { it.id == dragon.id }.title)
    }

    @Test fun aTerminalStatusClosesTheQuestAndMovesItToCompleted() {
        click("Slay the dragon")
        // Failed is a terminal status: the status, closedAt and a status event are saved at once,
        // and the list moves the quest to Completed.
        click("Failed")
        eventually { quests().single { it.id == dragon.id }.status == QuestStatus.FAILED }
        val saved = quests().single { it.id == dragon.id }
        assertEquals(QuestStatus.FAILED, saved.status)
        assertNotNull(saved.closedAt)
        assertEquals("Status set to Failed", saved.events.last().note)
        back()
        shows("Rescue the bard")
        clickTab("Completed")
        shows("Slay the dragon")
    }

    @Test fun objectivesTickAddAndRename() {
        click("Slay the dragon")
        checkboxBeside("Find the cave").performClickAndWait()
        // Ticking alone writes the quest, with a Finished event for that objective.
        eventually { quests().single { it.id == dragon.id }.objectives[0].done }
        var saved = quests().single { it.id == dragon.id }
        assertTrue(saved.objectives[0].done)
        assertEquals("Finished \"Find the cave\"", saved.events.last().note)
        field("New objective").performTextInput("Fetch a shield")
        click("Add")
        click("Sharpen the sword")
        field("Sharpen the sword").performTextReplacement("Hone the sword")
        click("Done")
        eventually { quests().single { it.id == dragon.id }.objectives.any { it.text == "Hone the sword" } }
        saved = quests().single { it.id == dragon.id }
        // Renaming keeps an objective's position; the added one is appended last.
        assertEquals(listOf("Find the cave", "Hone the sword", "Fetch a shield"), saved.objectives.map { it.text })
    }

    @Test fun historyEntriesAreEditedAndSoftDeleted() {
        click("Slay the dragon")
        clickIcon("Edit entry")
        field("Heard of the dragon").performTextReplacement("Saw the dragon")
        click("Save")
        shows("Saw the dragon")
        clickIcon("Delete entry")
        shows("Entry deleted")
        click("Undo")
        shows("Saw the dragon")
        // Undo restores the entry, so the file still holds one event.
        assertEquals(1, quests().single { it.id == dragon.id }.events.size)
        clickIcon("Delete entry")
        // Moving the test clock 10 seconds lets the undo window lapse, after which the deletion is
        // written.
        compose.mainClock.advanceTimeBy(10_000)
        compose.waitForIdle()
        assertEquals(emptyList<QuestEvent>(), quests().single { it.id == dragon.id }.events)
        // Leaving while "Entry deleted" shows writes the deletion and stays on the screen left to:
        // the Overview, or the quest's edit form, whose save keeps the deletion.
        fun leaveWhileEntryDeleted(note: String, leave: () -> Unit) {
            beside(note, hasContentDescription("Delete entry")).performClickAndWait()
            shows("Entry deleted")
            leave()
            eventually { quests().single { it.id == bard.id }.events.none { it.note == note } }
            // Delete quest belongs to the details screen, so its absence for 500 ms shows the app
            // left that screen.
            assertTrue(runCatching { compose.waitUntil(500) { compose.onAllNodesWithText("Delete quest").fetchSemanticsNodes().isNotEmpty() } }.isFailure)
        }
        back()
        click("Rescue the bard")
        leaveWhileEntryDeleted("Met the bard") { back() }
        shows("Slay the dragon")
        click("Rescue the bard")
        leaveWhileEntryDeleted("Paid the bard") { clickIcon("Edit quest") }
        // Saving the edit form returns to details, where Delete quest shows again and the entry
        // stays deleted.
        click("Save")
        shows("Delete quest")
        assertEquals(emptyList<QuestEvent>(), quests().single { it.id == bard.id }.events)
    }

    @Test fun deleteAQuestAfterConfirming() {
        click("Slay the dragon")
        click("Delete quest")
        shows("Delete quest?")
        click("Delete")
        shows("Brew a potion".let { "1 file couldn't be read and was skipped" })
        // Deleting removes the quest's file from disk.
        assertFalse(File(questDir, "${dragon.id}.md").exists())
    }

    @Test fun reorderingATabIsKeptInOrderYml() {
        click("Sort")
        // The drag handles sit in the unmerged tree; their tops pick out the topmost handle, and
        // the titles' tops tell which quest comes first.
        val handles = compose.onAllNodesWithContentDescription("Drag to reorder", useUnmergedTree = true)
        val tops = handles.fetchSemanticsNodes().map { it.boundsInRoot.top }
        val firstTitle = listOf("Slay the dragon", "Rescue the bard")
            .minBy { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        // Dragging the top handle 240 px down, in 20 steps of 12 px, moves the first quest below
        // the second.
        handles[tops.indexOf(tops.min())].performTouchInput {
            down(center)
            repeat(20) { moveBy(Offset(0f, 12f), delayMillis = 50) }
            up()
        }
        compose.waitForIdle()
        click("Done")
        // The new order is written to .questlog/order.yml.
        eventually { File(questDir, ".questlog/order.yml").isFile }
        val order = runBlocking { repo.loadOrder() }.toString()
        val ids = quests().associate { it.title to it.id.toString() }
        val other = if (firstTitle == "Slay the dragon") "Rescue the bard" else "Slay the dragon"
        // In the manifest's string form, the other quest's id must come before the first quest's
        // id.
        assertTrue(order, order.indexOf(ids.getValue(other)) in 0 until order.indexOf(ids.getValue(firstTitle)))
    }
}
