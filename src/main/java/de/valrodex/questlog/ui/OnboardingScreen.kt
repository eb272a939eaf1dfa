/*
 * Offers three first-run paths, and each one ends by calling onFinish with a flag: true after a
 * zip import or after seeding example quests, and false for an empty start or a back press. The
 * function returned by rememberZipImport is used directly as the import button's click handler.
 * Its onImported callback finishes with true, and its onMessage texts go to the snackbar that the
 * Scaffold hosts. One coroutine scope runs both the snackbar display and the suspending example
 * seeding.
 */
package de.valrodex.questlog.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.ui.components.ThemeButton
import de.valrodex.questlog.ui.components.ThemeOutlinedButton
import de.valrodex.questlog.ui.components.ThemeSectionHeader
import kotlinx.coroutines.launch

/**
 * First-run screen: import a backup, start with example quests, or start with an empty folder.
 */
@Composable
fun OnboardingScreen(repository: QuestRepository, onFinish: (returnToQuests: Boolean) -> Unit) {
    // The scope is tied to this composition, so any job it launches is cancelled once the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Remembered so the same host, with its queue of pending messages, survives recomposition.
    val snackbar = remember { SnackbarHostState() }
    val launchZipImport = rememberZipImport(
        repository = repository,
        onImported = { onFinish(true) },
        onMessage = { scope.launch { snackbar.showSnackbar(it) } },
    )

    // Back behaves like starting with an empty folder.
    BackHandler { onFinish(false) }

    // The Scaffold's inner padding is applied before the scroll, while the 28/32 dp margins come
    // after it and therefore scroll with the content.
    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding)
                .verticalScroll(rememberScrollState()).padding(horizontal = 28.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(8.dp))
            Text("Welcome to Quest Log", style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
            Text(
                "A local-first quest log. Your quests are plain Markdown files on this device — " +
                    "no account, no cloud, no tracking.",
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))

            ThemeSectionHeader("Get started", Modifier.fillMaxWidth().padding(vertical = 4.dp))

            ThemeOutlinedButton(launchZipImport, Modifier.fillMaxWidth()) { Text("📦  Import backup (.zip)") }
            // seedExamples and onFinish run in order inside one coroutine, so onFinish(true)
            // happens only after seeding returns, and it is skipped if seeding throws.
            ThemeOutlinedButton(
                onClick = { scope.launch { repository.seedExamples(writeDayPlan = true); onFinish(true) } },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Try with example quests") }
            // Passes the same false flag as the back handler, so both routes lead to the same
            // result.
            ThemeButton({ onFinish(false) }, Modifier.fillMaxWidth()) { Text("Start with an empty folder") }

            Spacer(Modifier.height(8.dp))
            Text(
                "Example quests can be cleared anytime from the menu (☰) → Data. That's also where you export a backup or move your quests to another device.",
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )
        }
    }
}
