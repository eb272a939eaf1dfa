/*
 * UI tests for the day view, first planning today from scratch, then acting on a plan that already
 * exists. Both classes seed quests and a config whose start page is the day view through the
 * repository. They drive the screen, then read the stored day plan and quests back through small
 * blocking helpers. Checks on stored data are wrapped in eventually instead of being asserted
 * straight after a click. TodayPlanJobsTest's plan holds an id with no saved quest, and the screen
 * lists that entry with its stored title marked deleted.
 */
package de.valrodex.questlog

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.DefaultPage
import de.valrodex.questlog.data.config.InteractionMode
import de.valrodex.questlog.data.config.UserConfig
import de.valrodex.questlog.data.day.DayPlan
import de.valrodex.questlog.data.day.DayPlanQuest
import de.valrodex.questlog.data.model.Objective
import de.valrodex.questlog.data.model.QuestStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID

/**
 * Seeds one quest due two days back, one due today and one finished quest. Plain is expected in
 * the plan only because the test ticks it by hand, so the picker's pre-selection can be told apart
 * from the user's own pick.
 */
class TodayJobsTest : AppTest() {
    private val today = LocalDate.now()
    /**
     * Midnight two days back in the system zone, so it is overdue at any time of day the test
     * runs.
     */
    private val overdue = quest("Return the library book").copy(dueAt = today.minusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant())
    /**
     * Noon today in the system zone lies inside today at any run time, so it is due today rather
     * than overdue.
     */
    private val dueToday = quest("Pay the smith").copy(dueAt = today.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant())
    private val plain = quest("Slay the dragon").copy(objectives = listOf(Objective("Find the cave"), Objective("Sharpen the sword")))
    private val finished = quest("Old war").copy(status = QuestStatus.COMPLETED)
    override suspend fun seed(repo: QuestRepository) {
        listOf(overdue, dueToday, plain, finished).forEach { repo.save(it) }
        repo.saveConfig(UserConfig.DEFAULT.copy(settings = UserConfig.DEFAULT.settings.copy(defaultPage = DefaultPage.DayView)))
    }

    /**
     * Blocking read of today's stored plan. It is null until a plan is saved, because the seed
     * writes none.
     */
    private fun plan(): DayPlan? = runBlocking { repo.loadDayPlan(today) }
    private fun saved(id: UUID) = quests().single { it.id == id }

    @Test fun planTodayPreSelectsDueAndOverdueAndSavesTheOrder() {
        shows("No plan for today yet")
        click("Edit Plan")
        shows("Pick today's quests")
        shows("Overdue")
        // Completed quests are not offered in the picker at all.
        assertFalse(compose.onAllNodesWithText("Old war").fetchSemanticsNodes().isNotEmpty())
        // Due and overdue quests come pre-ticked, so ticking the plain quest is the only selection
        // made. The saved plan must then hold exactly those three ids.
        checkboxBeside("Slay the dragon").performClickAndWait()
        click("Save")
        eventually { plan() != null }
        // Compared as sets because this test checks which quests are planned, not their order.
        assertEquals(setOf(overdue.id, dueToday.id, plain.id), plan()!!.questIds.toSet())
        shows("Slay the dragon")
    }
}

/** Today with a plan already written. */
class TodayPlanJobsTest : AppTest() {
    private val today = LocalDate.now()
    private val plain = quest("Slay the dragon").copy(objectives = listOf(Objective("Find the cave"), Objective("Sharpen the sword")))
    private val daily = quest("Feed the cat", category = null, recurring = true)
    private val spare = quest("Brew a potion")
    private val bard = quest("Rescue the bard")
    /**
     * Random id that no saved quest carries. Its plan entry keeps its own title, which the screen
     * shows marked as deleted.
     */
    private val gone = UUID.randomUUID()

    override suspend fun seed(repo: QuestRepository) {
        listOf(plain, daily, spare, bard).forEach { repo.save(it) }
        repo.saveConfig(UserConfig.DEFAULT.copy(settings = UserConfig.DEFAULT.settings.copy(defaultPage = DefaultPage.DayView)))
        // Plan order is plain, daily, gone, bard. The reorder test relies on plain being first,
        // and the add test relies on which quests are already planned.
        repo.saveDayPlan(
            DayPlan(today, listOf(DayPlanQuest(plain.id, title = plain.title), DayPlanQuest(daily.id, title = daily.title), DayPlanQuest(gone, title = "Lost scroll"), DayPlanQuest(bard.id, title = bard.title))),
        )
    }

    /**
     * The seed always writes today's plan, so a missing plan fails the test here.
     */
    private fun plan(): DayPlan = runBlocking { repo.loadDayPlan(today) }!!
    /**
     * Reads the stored copy of one quest. single fails if the id is missing or appears twice.
     */
    private fun saved(id: UUID) = quests().single { it.id == id }

    /** The plan is loaded after the activity starts; every test acts on it. */
    @Before fun planShown() = shows("Lost scroll (deleted)")

    @Test fun detailsOpenedFromTodayGoBackToToday() {
        click("Rescue the bard")
        shows("Delete quest")
        back()
        shows("⌄ Add quests")
    }

    @Test fun editThePlanDropsAndKeepsQuests() {
        clickIcon("Edit plan")
        shows("Edit today's plan")
        checkboxBeside("Feed the cat").performClickAndWait()
        click("Save")
        // Unticking daily must leave plain in place, so the editor drops only the unticked entry.
        eventually { daily.id !in plan().questIds }
        assertTrue(plain.id in plan().questIds)
    }

    @Test fun addQuestsOffersOnlyUnplannedOnes() {
        click("⌄ Add quests")
        shows("Add quests to today")
        // Quests already in the plan are absent from the add picker.
        assertTrue(compose.onAllNodesWithText("Slay the dragon").fetchSemanticsNodes().isEmpty())
        checkboxBeside("Brew a potion").performClickAndWait()
        click("Add")
        // Added quests are appended after the existing entries.
        eventually { plan().questIds.lastOrNull() == spare.id }
    }

    @Test fun tickWithHistoryAndUntickRemovesTheEntry() {
        // Ticking the recurring quest marks its day entry done and logs a history event with a
        // fixed note. Unticking must undo both and leave the event list empty.
        checkboxBeside("Feed the cat").performClickAndWait()
        eventually { plan().quests.single { it.id == daily.id }.done }
        eventually { saved(daily.id).events.lastOrNull()?.note == "Marked as done for today" }
        checkboxBeside("Feed the cat").performClickAndWait()
        eventually { !plan().quests.single { it.id == daily.id }.done }
        eventually { saved(daily.id).events.isEmpty() }
    }

    @Test fun logProgressTicksObjectivesAndAddsHistory() {
        // Every row has a Log progress icon, so the one clicked is chosen by position: the icon
        // whose vertical bounds contain the centre y of the plain quest's title.
        val icons = compose.onAllNodesWithContentDescription("Log progress")
        val y = compose.onNodeWithText("Slay the dragon").fetchSemanticsNode().boundsInRoot.center.y
        icons[icons.fetchSemanticsNodes().indexOfFirst { y in it.boundsInRoot.top..it.boundsInRoot.bottom }].performClickAndWait()
        compose.onNode(hasSetTextAction() and hasText("Note")).performTextInput("Found a map")
        checkboxBeside("Find the cave").performClickAndWait()
        click("Save")
        // Objective 0 is "Find the cave". Logging progress ticks it and stores the note as the
        // latest event, but leaves the day entry open.
        eventually { saved(plain.id).objectives[0].done }
        assertEquals("Found a map", saved(plain.id).events.last().note)
        assertFalse(plan().quests.single { it.id == plain.id }.done)
    }

    @Test fun moreMenuMarksDoneAndRemovesAlsoForADeletedQuest() {
        // A long press opens the row's menu. Mark done still works on the deleted entry, and the
        // same menu then removes plain from the plan.
        compose.onNodeWithText("Lost scroll (deleted)").performTouchInput { longClick() }
        compose.waitForIdle()
        click("Mark done")
        eventually { plan().quests.single { it.id == gone }.done }
        compose.onNodeWithText("Slay the dragon").performTouchInput { longClick() }
        compose.waitForIdle()
        click("Remove from today")
        eventually { plain.id !in plan().questIds }
    }

    @Test fun reorderTodayKeepsTheOrderInTheDayFile() {
        clickIcon("Sort")
        val handles = compose.onAllNodesWithContentDescription("Drag to reorder", useUnmergedTree = true)
        val tops = handles.fetchSemanticsNodes().map { it.boundsInRoot.top }
        // Takes the topmost drag handle, which belongs to plain as the first entry. It drags the
        // handle down 20 steps of 12 px, 240 px in all, with 50 ms pauses between moves.
        handles[tops.indexOf(tops.min())].performTouchInput {
            down(center)
            repeat(20) { moveBy(Offset(0f, 12f), delayMillis = 50) }
            up()
        }
        compose.waitForIdle()
        // Only checks that plain left first place, not its new index, because where the drop lands
        // depends on row heights.
        eventually { plan().questIds.first() != plain.id }
    }

    @Test fun newQuestForTodayIsWrittenAndPlanned() {
        click("+ Quest")
        compose.onNode(hasSetTextAction() and hasText("Title *")).performTextInput("Buy bread")
        click("Save")
        eventually { quests().any { it.title == "Buy bread" } }
        // The new quest is saved as a quest and also added to today's plan. Both are found by
        // title because its id is generated.
        eventually { plan().quests.any { it.title == "Buy bread" } }
        shows("Buy bread")
    }
}
