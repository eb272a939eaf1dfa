/*
 * Backup screen that connects three system document pickers (zip export, settings YAML export,
 * settings YAML import) and a zip import helper to the repository, and drives the dialogs for
 * clearing data and adding example quests through remembered state flags. An archive export is a
 * two-step handoff: the chosen scope is stored in pendingScope, and the create-document launcher
 * is started afterwards, because its result callback only receives a URI. Repository calls run on
 * the composition's coroutine scope, and all user feedback goes through the snackbar. The helpers
 * at the end lay out headers, helper text and buttons, and read a stream up to a byte limit.
 */
package de.valrodex.questlog.ui

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.archive.ArchiveScope
import de.valrodex.questlog.ui.components.ThemeOutlinedButton
import de.valrodex.questlog.ui.components.ThemeSectionHeader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.InputStream
import java.time.LocalDate

/**
 * Backup screen: exports and imports the board as a zip archive and the
 * settings as YAML through the system document picker, adds the example
 * quests and clears all data.
 */
@Composable
fun DataScreen(
    repository: QuestRepository,
    onBack: () -> Unit,
    onDataChanged: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Looked up once per composition. runCatching turns a failed package lookup into null, and
    // that null version is passed on to exportArchive.
    val version = remember {
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull()
    }

    // Binds this screen's scope and snackbar so that callbacks can post a message with only its
    // text. The three-argument call resolves to the file-level toast, not to this local function.
    fun toast(message: String) = toast(scope, snackbar, message)

    /**
     * The archive scope chosen for export, kept until the document picker
     * hands back the destination URI.
     */
    var pendingScope by remember { mutableStateOf<ArchiveScope?>(null) }

    /** Writes the scoped export to the chosen document. */
    val createDocument = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/zip"),
    ) { uri ->
        val archiveScope = pendingScope
        // Cleared before the check, so a scope from one picker round never carries into a later
        // export, whether this round was cancelled or completed.
        pendingScope = null
        // A null uri means the picker was dismissed. A null scope means startExport did not set
        // one. Either case gives the cancellation message.
        if (uri != null && archiveScope != null) {
            scope.launch {
                // runCatching catches any exception from opening or writing, and onFailure turns
                // it into a snackbar instead of a crash.
                runCatching {
                    // use closes the stream even if exportArchive throws. When openOutputStream
                    // returns null, the chain yields null, so error() throws "Could not open the
                    // file." and it is reported as a failed export.
                    context.contentResolver.openOutputStream(uri)?.use { out ->
                        repository.exportArchive(archiveScope, out, version)
                    } ?: error("Could not open the file.")
                }.onSuccess {
                    toast("Archive exported.")
                }.onFailure {
                    toast("Export failed: ${it.message}")
                }
            }
        } else {
            toast("Export cancelled; nothing was written.")
        }
    }

    // Stores the scope before starting the picker, because the result callback reads it from
    // pendingScope.
    fun startExport(archiveScope: ArchiveScope) {
        pendingScope = archiveScope
        // The suggested file name combines the scope's wire string with the current date in ISO
        // year-month-day form. The user can still rename it in the picker.
        createDocument.launch("questlog-${archiveScope.wire}-${LocalDate.now()}.zip")
    }

    /** Writes the settings YAML to the chosen document. */
    val createSettingsYaml = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/yaml"),
    ) { uri ->
        if (uri != null) {
            // There is no else branch, so cancelling this picker shows nothing, unlike the archive
            // export.
            scope.launch {
                runCatching {
                    context.contentResolver.openOutputStream(uri)?.use { out ->
                        repository.exportSettingsYaml(out)
                    } ?: error("Could not open the file.")
                }.onSuccess {
                    toast("Settings exported.")
                }.onFailure {
                    toast("Export failed: ${it.message}")
                }
            }
        }
    }
    /** Reads a settings YAML file, refusing anything above the size limit, and applies it. */
    val openSettingsYaml = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri ->
        if (uri != null) {
            // Qualified with the package so the call reaches the file-level function and not the
            // local launcher of the same name. The snackbar, scope and onDataChanged are passed in
            // for its own reporting and refresh.
            scope.launch { de.valrodex.questlog.ui.openSettingsYaml(context, uri, repository, scope, snackbar, onDataChanged) }
        }
    }

    // Import messages are routed to this screen's snackbar, and onDataChanged is handed over for
    // the refresh after a change.
    val importZip = rememberZipImport(repository, onDataChanged) { toast(it) }

    // confirmClear opens the first delete dialog. Confirming it clears this flag and sets
    // confirmClearAgain, so only one of the two dialogs shows at a time.
    var confirmClear by remember { mutableStateOf(false) }
    var confirmClearAgain by remember { mutableStateOf(false) }
    var confirmExamples by remember { mutableStateOf(false) }
    /** Whether a day plan for today already exists when the examples dialog opens. */
    var examplesPlanExists by remember { mutableStateOf(false) }
    // Only read when examplesPlanExists is true, because the checkbox that sets it is shown only
    // then.
    var replaceExamplePlan by remember { mutableStateOf(false) }

    /**
     * Adds the demo quests; [writeDayPlan] decides whether the example day
     * plan for today is written.
     */
    fun seedExamples(writeDayPlan: Boolean) {
        // onDataChanged and the toast run only after the repository call returns. Nothing here
        // catches a failure, so a throw skips both.
        scope.launch {
            repository.seedExamples(writeDayPlan = writeDayPlan)
            onDataChanged()
            toast("Added example quests.")
        }
    }

    // System back goes to the same onBack as the top bar's back button.
    BackHandler(onBack = onBack)

    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = { BackButtonContent(onBack) },
                title = {
                    Text(
                        "Data",
                        modifier = Modifier.semantics { heading() },
                    )
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState()),
        ) {
            DataSectionHeader("Archive")
            DataHelperText(
                "A date-limited or selected-section archive of the board. " +
                    "Use it to back up one day, start tracking one key time, " +
                    "or move taxonomy without taking settings and the full history.",
            )
            // One export button per ArchiveScope entry, in declaration order. The label uses the
            // same wire string as the file name.
            ArchiveScope.entries.forEach { archiveScope ->
                ActionButton("Export ${archiveScope.wire}") { startExport(archiveScope) }
            }
            DataHelperText(
                "A slice of the board: chosen archive sections " +
                    "plus the taxonomy they reference (minus rarely-wanted details — individual " +
                    "logs, the streak logs, recorded events — which you can switch back on). " +
                    "Useful for backing up or cleaning up on desktop, then importing again.",
            )
            ActionButton("Import archive") {
                importZip()
            }
            DataHelperText(
                "Imports a board. Works with archives and section exports.",
            )

            DataSectionHeader("Settings")
            DataHelperText(
                "The same YAML the app keeps in the app-private directory " +
                    "as settings.yaml — one file for everything you've configured, including the taxonomy. " +
                    "Good for a pure settings/taxonomy backup, diffing two installs, or editing " +
                    "by hand in a text editor.",
            )
            ActionButton("Export settings") {
                createSettingsYaml.launch("settings.yaml")
            }
            DataHelperText("Saves a single settings.yaml file.")
            ActionButton("Import settings") {
                // The MIME filter limits the picker to documents that report the YAML type.
                openSettingsYaml.launch(arrayOf("application/yaml"))
            }
            DataHelperText(
                "Replaces every setting in the app with the imported file — " +
                    "including all quests, streaks, goals, and the taxonomy — with no merge. Make " +
                    "a full archive export first if you might want to undo this; a settings-only " +
                    "file has no history to bring back.",
            )
            // Today's plan is loaded before the dialog opens, so the dialog's text and checkbox
            // match whether a plan already exists. "Preparing…" appears while that load runs.
            ActionButton(
                "Add example quests",
                onClick = {
                    toast("Preparing…")
                    scope.launch {
                        val existing = repository.loadDayPlan(LocalDate.now())
                        examplesPlanExists = existing != null
                        // Reset on every opening, so a checkbox choice from an earlier dialog does
                        // not carry over.
                        replaceExamplePlan = false
                        confirmExamples = true
                    }
                },
            )
            DataHelperText(
                "Adds a handful of demo quests so you can try the " +
                    "app right away — nothing to set up, nothing to import. Tap a quest once to " +
                    "start it, again to finish. They're ordinary quests: edit or delete any of " +
                    "them at any time, importantly. The setup checklist keeps " +
                    "tracking real first steps either way.",
            )
            // Only sets the flag. Nothing is deleted until both dialogs below are confirmed.
            ActionButton("Clear all data", destructive = true) { confirmClear = true }
            DataHelperText(
                "Deletes every quest and its history, streaks, goals, and " +
                    "groups — leaving the preference settings as (mostly) " +
                    "they are. An archive export beforehand is strongly recommended.",
            )
        }
    }

    // The first confirmation only moves to the second dialog. Cancel or dismiss closes it without
    // changes.
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            title = { Text("Clear all data?") },
            text = {
                Text(
                    "Every quest, log, streak, goal, and group is deleted. An " +
                        "archive export beforehand is strongly recommended, unless " +
                        "you already have one. Settings you've changed remain also intact. This cannot be undone.",
                )
            },
            confirmButton = {
                TextButton(onClick = { confirmClear = false; confirmClearAgain = true }) {
                    Text("Delete…", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmClear = false }) { Text("Cancel") }
            },
        )
    }

    if (confirmClearAgain) {
        AlertDialog(
            onDismissRequest = { confirmClearAgain = false },
            title = { Text("Really delete everything?") },
            text = { Text("There is no undo and it cannot be done partially.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmClearAgain = false
                        scope.launch {
                            // onDataChanged and the toast run only after the clear completes.
                            repository.clearLogData()
                            onDataChanged()
                            toast("All data cleared.")
                        }
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                ) {
                    Text("Delete", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmClearAgain = false }) { Text("Cancel") }
            },
        )
    }

    // The body text drops the day-plan clause when a plan exists, because in that case whether a
    // plan is written depends on the checkbox.
    if (confirmExamples) {
        AlertDialog(
            onDismissRequest = { confirmExamples = false },
            title = { Text("Add example quests?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        if (examplesPlanExists) {
                            "This adds the demo quests. Your other quests " +
                                "are kept."
                        } else {
                            "This adds the demo quests and a day plan for today. " +
                                "Your other quests are kept."
                        },
                    )
                    if (examplesPlanExists) {
                        // The whole row is the toggleable target, so tapping the label also flips
                        // replaceExamplePlan.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .toggleable(
                                    value = replaceExamplePlan,
                                    onValueChange = { replaceExamplePlan = it },
                                )
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // onCheckedChange is null so the checkbox handles no clicks of its
                            // own. The toggleable row carries the click and its semantics.
                            Checkbox(
                                checked = replaceExamplePlan,
                                onCheckedChange = null,
                            )
                            Text(
                                "Replace today's day plan with the example plan",
                                modifier = Modifier.padding(start = 8.dp),
                            )
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmExamples = false
                        seedExamples(
                            writeDayPlan = !examplesPlanExists || replaceExamplePlan,
                        )
                    },
                ) {
                    Text("Add")
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmExamples = false }) { Text("Cancel") }
            },
        )
    }
}

@Composable
internal fun DataSectionHeader(text: String) {
    // Horizontal padding matches the 16 dp used by DataHelperText and ActionButton, so the
    // sections line up.
    ThemeSectionHeader(text, Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
}

@Composable
internal fun DataHelperText(text: String) {
    // The smaller type and onSurfaceVariant colour set the helper text apart from the buttons it
    // follows.
    Text(
        text,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

/** Full-width outlined button; [destructive] draws it in the error colour. */
@Composable
internal fun ActionButton(
    label: String,
    destructive: Boolean = false,
    onClick: () -> Unit,
) {
    // A destructive button only changes its content colour to the error colour. Outline and layout
    // stay the same.
    val colors = if (destructive) {
        ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
    } else {
        ButtonDefaults.outlinedButtonColors()
    }
    ThemeOutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 2.dp),
        colors = colors,
    ) {
        // The destructive flag is passed on as well, so the label content can style itself to
        // match.
        ActionButtonContent(label, destructive)
    }
}

/** Posts [message] to [snackbar]; showSnackbar suspends until it closes, hence the own coroutine. */
internal fun toast(scope: CoroutineScope, snackbar: SnackbarHostState, message: String) {
    // SnackbarHostState shows one snackbar at a time, so several quick calls queue one after
    // another. Each waits in its own coroutine, and the caller never blocks.
    scope.launch { snackbar.showSnackbar(message) }
}

/** Reads [input] to its end, refusing a stream longer than [max] bytes. */
internal fun readCappedBytes(input: InputStream, max: Int): ByteArray {
    // One byte more than max, so a stream over the limit is detected after reading at most max + 1
    // bytes instead of all of it. max must be below Int.MAX_VALUE, or the size overflows.
    val buffer = ByteArray(max + 1)
    var read = 0
    // read may return fewer bytes than asked, so the loop repeats until the buffer is full or the
    // stream ends. Example with max 4: a 5-byte stream fills all 5 slots and fails the check; a
    // 4-byte stream stops at end of stream with read at 4 and passes.
    while (read < buffer.size) {
        val count = input.read(buffer, read, buffer.size - read)
        if (count < 0) break
        read += count
    }
    // This fails only when the extra byte was filled.
    require(read <= max) { "The file is too large." }
    // Trimmed to the bytes actually read; an empty stream gives an empty array. The input is not
    // closed here; the caller keeps ownership of it.
    return buffer.copyOf(read)
}
