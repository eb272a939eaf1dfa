/*
 * Drives the category screens of the running app end to end and checks what they store through the
 * repository. seed writes four quests, a config with the categories main, side and garden, and an
 * Overview order for main that lists bard before dragon. The quest in category lost has no
 * matching config entry, and that mismatch is what raises the unknown-category banner. Each test
 * clicks through the UI, then reads back config keys, a quest's category or the order manifest.
 * The editor tests go through openEditor, which first checks that the Garden row is shown.
 */
package de.valrodex.questlog

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.DefaultPage
import de.valrodex.questlog.data.config.UserConfig
import de.valrodex.questlog.data.order.OrderManifest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CategoryJobsTest : AppTest() {
    private val dragon = quest("Slay the dragon")
    private val bard = quest("Rescue the bard")
    private val potion = quest("Brew a potion", category = "side")
    private val lost = quest("Find the lost ring", category = "lost")

    override suspend fun seed(repo: QuestRepository) {
        listOf(dragon, bard, potion, lost).forEach { repo.save(it) }
        repo.saveConfig(
            UserConfig(
                listOf(Category("main", "Main"), Category("side", "Side"), Category("garden", "Garden")),
                settings = UserConfig.DEFAULT.settings.copy(defaultPage = DefaultPage.DayView),
            ),
        )
        // The manifest entry is keyed by the Overview order key for main with the false flag; the
        // rekey test expects this same list to follow the category to its new key.
        repo.saveOrder(OrderManifest.EMPTY.with(OrderManifest.overviewOrderKey("main", false), listOf(bard.id, dragon.id)))
    }

    /**
     * Keys come back in config order, so comparing lists also checks position; after Move down on
     * main, for example, the list reads side, main, garden.
     */
    private fun keys() = runBlocking { repo.loadConfig() }.categories.map { it.key }
    /**
     * single fails the test if the id matches no stored quest or more than one.
     */
    private fun category(id: java.util.UUID) = quests().single { it.id == id }.category
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * Clicks the icon with the given content description that sits beside a row's text, for
     * per-row buttons such as Move down or Delete category.
     */
    private fun rowIcon(row: String, icon: String) = beside(row, hasContentDescription(icon)).performClickAndWait()

    private fun openEditor() {
        clickIcon("Open drawer")
        click("Category Editor")
        shows("Garden")
    }

    @Test fun unknownCategoryIsCreatedFromTheBanner() {
        clickIcon("Overview")
        shows("Some quests use unknown categories")
        // The banner entry names the unknown key and counts its quests, here the one quest in
        // lost.
        click("“lost” — 1 one-time quest · tap to fix")
        click("Create “lost”")
        eventually { "lost" in keys() }
    }

    @Test fun unknownCategoryQuestsAreMoved() {
        clickIcon("Overview")
        click("“lost” — 1 one-time quest · tap to fix")
        // The last node labelled Side is taken as the move target, and lost's only quest then ends
        // up in side.
        clickLast("Side")
        click("Move")
        eventually { category(lost.id) == "side" }
    }

    @Test fun addRefusesATakenKey() {
        openEditor()
        clickIcon("Add category")
        field("Key").performTextInput("main")
        // Typing an existing key, main, shows the error and keeps Save disabled until the key
        // changes.
        shows("That key is already in use.")
        text("Save").assertIsNotEnabled()
        // The key field is now matched by its current text, main, not by its label.
        field("main").performTextReplacement("dungeon")
        field("Display name").performTextInput("Dungeon")
        click("Save")
        // A new category is appended after the three seeded ones.
        eventually { keys() == listOf("main", "side", "garden", "dungeon") }
    }

    @Test fun rekeyMovesQuestsAndTheOrderEntry() {
        openEditor()
        // The tap lands 40 px in from the left edge of Main's text, which opens the Edit category
        // dialog for that row.
        compose.onNodeWithText("Main").performTouchInput { click(centerLeft + Offset(40f, 0f)) }
        shows("Edit category")
        field("main").performTextReplacement("epic")
        field("Main").performTextReplacement("Epic")
        click("Save")
        // The order file is written last.
        eventually { runBlocking { repo.loadOrder() }.forTab(OrderManifest.overviewOrderKey("epic", false)) == listOf(bard.id, dragon.id) }
        // Quests that were in main carry the new key, and the renamed category keeps its first
        // place.
        assertEquals("epic", category(dragon.id))
        assertEquals(listOf("epic", "side", "garden"), keys())
    }

    @Test fun moveDownReorders() {
        openEditor()
        rowIcon("Main", "Move down")
        eventually { keys() == listOf("side", "main", "garden") }
    }

    @Test fun deleteAnEmptyCategory() {
        openEditor()
        rowIcon("Garden", "Delete category")
        shows("Delete Garden?")
        click("Delete")
        eventually { keys() == listOf("main", "side") }
    }

    @Test fun reassignQuestsAndDelete() {
        openEditor()
        rowIcon("Side", "Delete category")
        // Main is picked as the reassignment target, so potion, side's only quest, moves to main
        // before side is removed.
        clickLast("Main")
        click("Reassign & delete")
        eventually { keys() == listOf("main", "garden") }
        assertEquals("main", category(potion.id))
    }

    @Test fun deleteACategoryWithItsQuests() {
        openEditor()
        rowIcon("Side", "Delete category")
        click("Delete quests too")
        // The count in the prompt is side's single quest, potion, which must be gone from storage
        // afterwards.
        shows("Delete 1 quest?")
        click("Delete")
        eventually { keys() == listOf("main", "garden") }
        assertTrue(quests().none { it.id == potion.id })
    }
}
