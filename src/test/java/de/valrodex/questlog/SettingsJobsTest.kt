/*
 * Checks the What's-new overlay and the General, Appearance, factory-reset and About pages by
 * clicking through them and reading back the saved settings. seed stores a non-default config
 * (carry-overdue off, catch-up on, theme nordic) and sets the seen version in WhatsNewSeenStore so
 * the overlay appears on launch. Every test except the first dismisses it with Got it before it
 * navigates. WhatsNewOffTest seeds the same seen version but turns the overlay setting off.
 */
package de.valrodex.questlog

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.archive.QuestFolder
import de.valrodex.questlog.data.changelog.WhatsNewSeenStore
import de.valrodex.questlog.data.config.AppearanceSettings
import de.valrodex.questlog.data.config.DefaultPage
import de.valrodex.questlog.data.config.UserConfig
import de.valrodex.questlog.data.config.UserSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsJobsTest : AppTest() {
    override suspend fun seed(repo: QuestRepository) {
        repo.save(quest("Slay the dragon"))
        repo.saveConfig(UserConfig.DEFAULT.copy(settings = UserSettings(carryOverdue = false, recurrenceCatchUp = true, appearance = AppearanceSettings(theme = "nordic"))))
        // Setting the last seen version to 0.0.9 makes the What's-new overlay due when the
        // activity starts.
        WhatsNewSeenStore(ApplicationProvider.getApplicationContext<Context>()).lastSeenVersion = "0.0.9"
    }

    /**
     * Reloads the config from disk on each call, so eventually sees new writes.
     */
    private fun settings() = runBlocking { repo.loadConfig() }.settings

    private fun openSettings(item: String) {
        clickTab("Today")
        clickIcon("Open drawer")
        click(item)
    }

    /** Whether the page holds [t], scrolled into view or not. */
    private fun onPage(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()

    private fun option(t: String) {
        // Takes the first clickable match and scrolls it into view, since options can lie below
        // the visible area.
        compose.onAllNodes(hasText(t) and hasClickAction())[0].performScrollTo().performClick()
        compose.waitForIdle()
    }

    @Test fun whatsNewShowsAfterAnUpdateAndCanTurnCatchUpOff() {
        shows("• Recurrence catch-up: a recurring quest whose day was missed stays due until it's done. It can be turned off in Settings.")
        click("Turn off catch-up")
        eventually { !settings().recurrenceCatchUp }
        // Dismissing through this button records the seen version, so after recreating the
        // activity the overlay stays hidden.
        assertEquals("0.1.0", WhatsNewSeenStore(compose.activity).lastSeenVersion)
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("Turn off catch-up").fetchSemanticsNodes().isEmpty())
    }

    @Test fun aGeneralSettingIsWrittenAndKeptAfterARestart() {
        click("Got it")
        openSettings("General")
        option("DayView")
        eventually { settings().defaultPage == DefaultPage.DayView }
        // The choice survives recreation: the app opens on the day view, which shows No plan for
        // today yet.
        compose.activityRule.scenario.recreate()
        shows("No plan for today yet")
        openSettings("General")
        option("Reset to defaults")
        // Reset to defaults restores the general settings only: default page and carry-overdue go
        // back, while the theme stays nordic.
        eventually { settings().defaultPage == DefaultPage.Overview }
        assertEquals("nordic", settings().appearance.theme)
        assertTrue(settings().carryOverdue)
    }

    @Test fun switchingTheThemeAndResettingItsAppearance() {
        click("Got it")
        openSettings("Appearance")
        option("Wasteland")
        eventually { settings().appearance.theme == "wasteland" }
        option("Amber")
        eventually { settings().appearance.wastelandPalette.name == "Amber" }
        option("Reset Wasteland to defaults")
        // Resetting the palette leaves the selected theme at wasteland.
        eventually { settings().appearance.wastelandPalette == AppearanceSettings().wastelandPalette }
        assertEquals("wasteland", settings().appearance.theme)
        // The opacity controls show only for Wasteland; Parchment shows Ink bleed instead.
        assertTrue(onPage("Menu opacity") && onPage("List opacity"))
        option("Parchment")
        eventually { settings().appearance.theme == "parchment" }
        assertTrue(onPage("Ink bleed") && !onPage("Menu opacity") && !onPage("List opacity"))
        option("Minimal")
        eventually { settings().appearance.theme == "minimal" }
        shows("Text size")
    }

    @Test fun factoryResetBehindItsConfirmation() {
        click("Got it")
        openSettings("Setting")
        click("Factory reset")
        shows("Factory reset?")
        click("Reset")
        shows("Quests")
        assertTrue(quests().isEmpty())
        // After the reset there are no quests, and the default config is written to disk.
        assertEquals(UserConfig.DEFAULT, runBlocking { repo.loadConfig() })
        assertTrue(QuestFolder.configFile(questDir).isFile)
    }

    @Test fun aboutListsTheCredits() {
        click("Got it")
        openSettings("About")
        shows("Cinzel")
        // The last credit is scrolled to before it is checked.
        compose.onNode(hasText("Free Range Stock License")).performScrollTo()
        shows("Free Range Stock License")
    }
}

/** With the What's-new setting off, an update shows no overlay. */
class WhatsNewOffTest : AppTest() {
    override suspend fun seed(repo: QuestRepository) {
        repo.save(quest("Slay the dragon"))
        repo.saveConfig(UserConfig.DEFAULT.copy(settings = UserSettings(showWhatsNewAfterUpdate = false)))
        WhatsNewSeenStore(ApplicationProvider.getApplicationContext<Context>()).lastSeenVersion = "0.0.9"
    }

    @Test fun noOverlay() {
        shows("Slay the dragon")
        // No Got it button means no overlay was shown.
        assertFalse(compose.onAllNodesWithText("Got it").fetchSemanticsNodes().isNotEmpty())
    }
}
