package de.valrodex.questlog

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import java.io.File

/**
 * Starts the app: the real MainActivity under Robolectric, on `filesDir/quests`, and prints the
 * texts of its first screen. `-Dquests=DIR` copies DIR into the quest folder first.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AndroidJUnit4::class)
class AppStart {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : TestWatcher() {
        override fun starting(description: Description) {
            val from = System.getProperty("quests")?.takeIf { it.isNotBlank() } ?: return
            File(from).copyRecursively(File(ApplicationProvider.getApplicationContext<android.content.Context>().filesDir, "quests"))
        }
    }).around(compose)

    @Test fun start() {
        compose.waitForIdle()
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("=== Quest Log, first screen ===")
        texts.forEach(::println)
    }
}
