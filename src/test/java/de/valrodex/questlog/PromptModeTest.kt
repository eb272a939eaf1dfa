/*
 * Checks that with objective ticks and status changes set to PROMPT, each action first opens a
 * dialog and writes only on Save. dragon starts with one of its two objectives done, so ticking
 * the other completes the list and the dialog offers to complete the quest. saved rereads the
 * stored quest after each step.
 */
package de.valrodex.questlog

import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.InteractionMode
import de.valrodex.questlog.data.config.ObjectiveTickSettings
import de.valrodex.questlog.data.config.StatusChangeSettings
import de.valrodex.questlog.data.config.UserConfig
import de.valrodex.questlog.data.config.UserSettings
import de.valrodex.questlog.data.model.Objective
import de.valrodex.questlog.data.model.QuestStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** With the prompt settings, ticking an objective or changing the status asks first. */
class PromptModeTest : AppTest() {
    private val dragon = quest("Slay the dragon").copy(objectives = listOf(Objective("Find the cave", done = true), Objective("Sharpen the sword")))

    override suspend fun seed(repo: QuestRepository) {
        repo.save(dragon)
        repo.saveConfig(
            UserConfig.DEFAULT.copy(
                settings = UserSettings(
                    objectiveTick = ObjectiveTickSettings(mode = InteractionMode.PROMPT),
                    statusChange = StatusChangeSettings(mode = InteractionMode.PROMPT),
                ),
            ),
        )
    }

    /**
     * Reads from disk each time, so each check sees the latest write.
     */
    private fun saved() = quests().single { it.id == dragon.id }

    @Test fun tickingTheLastObjectiveOffersCompletion() {
        click("Slay the dragon")
        checkboxBeside("Sharpen the sword").performClickAndWait()
        shows("Finished \"Sharpen the sword\"")
        checkboxBeside("Complete quest").performClickAndWait()
        click("Save")
        eventually { saved().status == QuestStatus.COMPLETED }
        assertTrue(saved().objectives.all { it.done })
        // The last event keeps the note the prompt showed.
        assertEquals("Finished \"Sharpen the sword\"", saved().events.last().note)
    }

    @Test fun aCancelledStatusPromptChangesNothing() {
        click("Slay the dragon")
        click("Shelved")
        shows("Status set to Shelved")
        // Cancel writes nothing; only the second prompt's Save adds an event, which leaves exactly
        // one.
        click("Cancel")
        click("Shelved")
        click("Save")
        eventually { saved().status == QuestStatus.SHELVED }
        assertEquals(1, saved().events.size)
    }
}
