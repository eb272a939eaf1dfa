/*
 * UI test that opens each navigation drawer entry in turn and checks that going back lands on the
 * empty day view, which the seeded config makes the start page.
 */
package de.valrodex.questlog

import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.DefaultPage
import de.valrodex.questlog.data.config.UserConfig
import org.junit.Test

class ShellTest : AppTest() {
    override suspend fun seed(repo: QuestRepository) {
        repo.save(quest("Slay the dragon"))
        repo.saveConfig(UserConfig.DEFAULT.copy(settings = UserConfig.DEFAULT.settings.copy(defaultPage = DefaultPage.DayView)))
    }

    @Test fun drawerReachesEveryScreen() {
        shows("No plan for today yet")
        val screens = listOf(
            "Quest myList" to "Slay the dragon", "Setting" to "Factory reset", "General" to "Start page",
            "Appearance" to "Theme", "Category Editor" to "Categories", "Data" to "Import archive",
            "What's new" to "• Quests as markdown files: overview by category, quest details, objectives and history.",
            "About" to "Source code (GPL-3.0)",
        )
        // Each pair is a drawer label and a text expected on that screen. Going back after each
        // one makes the next pass start from the same day view.
        for ((item, shown) in screens) {
            clickIcon("Open drawer")
            click(item)
            shows(shown)
            back()
            shows("No plan for today yet")
        }
    }
}
