package de.valrodex.questlog

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.ConfigLoader
import de.valrodex.questlog.data.day.DayPlanCodec
import de.valrodex.questlog.data.day.FileDayPlanStore
import de.valrodex.questlog.data.frontmatter.HandRolledFrontmatterParser
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.model.QuestStatus
import de.valrodex.questlog.data.quest.FileQuestStore
import de.valrodex.questlog.data.quest.QuestCodec
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import java.io.File
import java.time.Instant
import java.util.UUID

/** Runs the real MainActivity under Robolectric on a quest folder that [seed] fills first. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    protected val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : TestWatcher() {
        override fun starting(description: Description) = runBlocking { seed(repo) }
    }).around(compose)

    protected val questDir: File get() = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "quests")

    /** The same wiring as MainActivity's, for seeding and for reading what the app wrote. */
    protected val repo: QuestRepository by lazy { repoAt(questDir) }

    protected fun repoAt(dir: File): QuestRepository {
        val parser = HandRolledFrontmatterParser()
        val questCodec = QuestCodec(parser)
        val dayCodec = DayPlanCodec(parser)
        return QuestRepository(
            FileQuestStore(dir, questCodec), ConfigLoader(parser), FileDayPlanStore(dir, dayCodec), dir, parser, questCodec, dayCodec,
        )
    }

    protected open suspend fun seed(repo: QuestRepository) {}

    protected fun quest(title: String, category: String? = "main", recurring: Boolean = false) = Quest(
        UUID.randomUUID(), title, QuestStatus.ACTIVE, category, Instant.parse("2026-01-05T10:00:00Z"), recurring = recurring,
    )

    protected fun text(t: String): SemanticsNodeInteraction = compose.onNodeWithText(t)

    /** Waits until [t] is on screen. */
    protected fun shows(t: String, substring: Boolean = false) {
        compose.waitUntil(5_000) {
            val nodes = compose.onAllNodesWithText(t, substring)
            nodes.fetchSemanticsNodes().indices.any { runCatching { nodes[it].assertIsDisplayed() }.isSuccess }
        }
    }
    protected fun click(t: String) {
        compose.waitUntil(5_000) { compose.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(t).performClick()
        compose.waitForIdle()
    }
    /** Clicks the newest node showing [t], e.g. a dialog's copy over the screen's. */
    protected fun clickLast(t: String) {
        compose.onAllNodesWithText(t).onLast().performClick()
        compose.waitForIdle()
    }
    protected fun clickIcon(d: String) {
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(d).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(d).performClick()
        compose.waitForIdle()
    }
    /** AdaptiveTabRow composes its tabs twice (one copy only measures); the placed copy is the widest. */
    protected fun clickTab(t: String) {
        val nodes = compose.onAllNodesWithText(t).fetchSemanticsNodes()
        compose.onAllNodesWithText(t)[nodes.indices.maxBy { nodes[it].boundsInRoot.width }].performClick()
        compose.waitForIdle()
    }

    /** Waits until [condition] holds, e.g. until a file the app writes in the background is there. */
    protected fun eventually(condition: () -> Boolean) = compose.waitUntil(5_000) { condition() }

    /** The node that [matcher] finds in the row that shows [t]; an open dialog's rows come last. */
    protected fun beside(t: String, matcher: SemanticsMatcher): SemanticsNodeInteraction {
        val y = compose.onAllNodesWithText(t).fetchSemanticsNodes().last().boundsInRoot.center.y
        val all = compose.onAllNodes(matcher)
        return all[all.fetchSemanticsNodes().indexOfLast { y in it.boundsInRoot.top..it.boundsInRoot.bottom }]
    }
    protected fun checkboxBeside(t: String) = beside(t, SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Checkbox))

    protected fun SemanticsNodeInteraction.performClickAndWait() { performClick(); compose.waitForIdle() }
    protected fun back() { Espresso.pressBack(); compose.waitForIdle() }
    protected fun quests(): List<Quest> = runBlocking { repo.loadQuests() }
}
