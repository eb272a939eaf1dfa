/*
 * Shows the app's name with its installed version, a column of tappable links and three credit
 * lists, all in one scrolling column under a top bar. The top bar's back button and the system
 * back gesture both call onBack. Each link is primary-coloured text that hands its URL to the
 * platform URI handler. Each credit entry stacks a name, an author and a link to its licence.
 */
package de.valrodex.questlog.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.ui.components.ThemeSectionHeader

/** About: the app's version and links, and the credits for its fonts, icons and images. */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // Read once and kept by remember. runCatching turns a failed package lookup into null, and a
    // missing versionName is null too; in both cases the title shows only the app name, with no
    // trailing space.
    val version = remember { runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() }

    // Declared inside the screen so that it captures uriHandler instead of taking it as a
    // parameter; a tap calls openUri with the URL unchanged.
    @Composable
    fun Link(label: String, url: String) {
        Text(label, color = MaterialTheme.colorScheme.primary, modifier = Modifier.clickable { uriHandler.openUri(url) })
    }

    Scaffold(topBar = { TopAppBar(title = { Text("About") }, navigationIcon = { BackButtonContent(onBack) }) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Quest Log${version?.let { " $it" }.orEmpty()}", style = MaterialTheme.typography.titleLarge)
            Link("Source code (GPL-3.0)", SOURCE_URL)
            Link("Report a problem", ISSUES_URL)
            Link("F-Droid", FDROID_URL)
            Link("GPL-3.0 licence", GPL_URL)
            // Each section is a header followed by its entries in list order. An empty credit list
            // leaves only its header.
            listOf("Fonts" to FONT_CREDITS, "Icons" to ICON_CREDITS, "Images" to IMAGE_CREDITS).forEach { (title, credits) ->
                ThemeSectionHeader(title)
                credits.forEach { credit ->
                    Column {
                        Text(credit.name, style = MaterialTheme.typography.bodyLarge)
                        Text(credit.author, style = MaterialTheme.typography.bodySmall)
                        Link(credit.license, credit.licenseUrl)
                    }
                }
            }
        }
    }
}
