package de.valrodex.questlog

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.archive.QuestFolder
import de.valrodex.questlog.data.changelog.ChangelogVersion
import de.valrodex.questlog.data.changelog.WhatsNewSeenStore
import de.valrodex.questlog.data.config.ConfigFormatException
import de.valrodex.questlog.data.config.ConfigLoader
import de.valrodex.questlog.data.config.UserConfig
import de.valrodex.questlog.data.day.DayPlanCodec
import de.valrodex.questlog.data.day.FileDayPlanStore
import de.valrodex.questlog.data.frontmatter.FrontmatterParser
import de.valrodex.questlog.data.frontmatter.HandRolledFrontmatterParser
import de.valrodex.questlog.data.quest.FileQuestStore
import de.valrodex.questlog.data.quest.QuestCodec
import de.valrodex.questlog.ui.QuestApp
import java.io.File

/**
 * The single Activity. Wires the app's dependencies by hand — no DI framework.
 * The quest folder is `<app-internal>/quests/`; markdown parser = [HandRolledFrontmatterParser];
 * config loaded from the quest folder into a [UserConfig] (or defaults if it cannot be parsed).
 */
class MainActivity : ComponentActivity() {
    /**
     * Recreation reruns this method; by then lastSeenVersion already equals the current version,
     * so the what's-new dialog is not offered again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Install the splash screen BEFORE super.onCreate / setContent.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Quest files live directly in the app-internal filesDir/quests/.
        val questDir = File(filesDir, "quests")

        // One parser instance is shared by the config loader, both codecs and the repository, so
        // they all read markdown the same way.
        val markdownParser: FrontmatterParser = HandRolledFrontmatterParser()
        val configLoader = ConfigLoader(markdownParser)
        val questCodec = QuestCodec(markdownParser)
        val dayPlanCodec = DayPlanCodec(markdownParser)
        val repository = QuestRepository(
            FileQuestStore(questDir, questCodec),
            configLoader,
            FileDayPlanStore(questDir, dayPlanCodec),
            questDir,
            markdownParser,
            questCodec,
            dayPlanCodec,
        )
        // A malformed config falls back to defaults — never crash.
        val userConfig: UserConfig = try {
            // Only ConfigFormatException is turned into defaults; any other failure from loading
            // still propagates out of onCreate.
            configLoader.loadFromDir(questDir)
        } catch (e: ConfigFormatException) {
            UserConfig.DEFAULT
        }

        // First-run state: no config.yml AND no existing quest files.
        // Computed BEFORE anything is seeded or written.
        val isFirstRun = !QuestFolder.configFile(questDir).isFile &&
            QuestFolder.questFiles(questDir).isEmpty()

        // What's-new target: the running app's versionName, reduced to its base version so a
        // debug build compares against released changelog entries.
        val appVersion = runCatching { packageManager.getPackageInfo(packageName, 0).versionName }
            .getOrNull()?.let(ChangelogVersion::base)
        val whatsNewStore = WhatsNewSeenStore(this)
        // What's-new: the last seen version to show the dialog for, or null (no surfacing this session).
        // This MUST be computed BEFORE the lastSeenVersion advance below. On a real update
        // (lastSeenVersion < appVersion) we surface the dialog, but only when the user has not turned
        // the release notes off. A null lastSeenVersion is a first-time seed: we record the current
        // version but never pop the dialog. After evaluating, record this install.
        val whatsNewSinceVersion: String? = appVersion?.let { current ->
            val lastSeen = whatsNewStore.lastSeenVersion
            // All three must hold: a recorded version exists, it compares below the running one,
            // and the user setting allows the dialog.
            val surface = lastSeen != null &&
                ChangelogVersion.compare(lastSeen, current) < 0 && userConfig.settings.showWhatsNewAfterUpdate
            // The seen version advances even when the dialog is switched off, so a later opt-in
            // does not replay this release. An equal or newer stored version is never moved back.
            if (lastSeen == null || ChangelogVersion.compare(lastSeen, current) < 0) {
                whatsNewStore.lastSeenVersion = current
            }
            // Returns the previous seen version, e.g. stored 1.2.0 and running 1.3.0 gives 1.2.0,
            // so entries after it can be shown.
            if (surface) lastSeen else null
        }

        setContent { QuestApp(repository, userConfig, isFirstRun, whatsNewSinceVersion) }
    }
}
