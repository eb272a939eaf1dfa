/*
 * Shows one quest under a top bar with edit and back actions, plus three overlays: the progress
 * prompt, the history-entry editor and the delete confirmation, each shown while its remembered
 * state is set. Every edit builds a new Quest with copy and passes it on through onQuestChange;
 * this screen keeps only UI state. Deleting a history entry is deferred: its index waits in
 * pendingDeleteIndex and the snackbar coroutine waits in pendingJob. The entry is removed when
 * that snackbar ends, when another delete replaces it, or when the screen leaves composition.
 */
package de.valrodex.questlog.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.data.config.UserSettings
import de.valrodex.questlog.data.model.Objective
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.model.QuestEvent
import de.valrodex.questlog.data.model.QuestStatus
import de.valrodex.questlog.data.model.eventsWith
import de.valrodex.questlog.data.model.withStatus
import de.valrodex.questlog.ui.components.ThemeCheckbox
import de.valrodex.questlog.ui.components.ThemeEditIcon
import de.valrodex.questlog.ui.components.ThemeFilterChip
import de.valrodex.questlog.ui.components.ThemeOutlinedButton
import de.valrodex.questlog.ui.theme.LocalThemeStyle
import de.valrodex.questlog.ui.theme.toShape
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A quest's details. Every change goes out through [onQuestChange]; a deleted history entry is
 * hidden first and written only when its snackbar closes without Undo (or the screen is left).
 */
@Composable
fun QuestDetailScreen(
    quest: Quest,
    settings: UserSettings,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onQuestChange: (Quest) -> Unit,
    onDelete: () -> Unit,
) {
    // This scope belongs to the composition, so snackbar jobs launched in it are cancelled once
    // the screen leaves.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Non-null while the progress prompt is open. It carries the prompt's texts, its checkbox
    // defaults and the change that Save applies.
    val pending = remember { mutableStateOf<PendingProgress?>(null) }
    val editingObjective = remember { mutableStateOf<Int?>(null) }
    val newObjective = remember { mutableStateOf("") }
    // Index into quest.events of the entry that is hidden but not yet removed. At most one index
    // waits at a time, and pendingJob is the snackbar coroutine tied to it.
    val pendingDeleteIndex = remember { mutableStateOf<Int?>(null) }
    val pendingJob = remember { mutableStateOf<Job?>(null) }
    // Index of the history entry open in EditEntryDialog; null hides the dialog.
    val editingEvent = remember { mutableStateOf<Int?>(null) }
    val confirmingDelete = remember { mutableStateOf(false) }
    // Callbacks run later than the composition that made them, so they read the newest quest.
    val current by rememberUpdatedState(quest)
    // The DisposableEffect below is keyed on Unit and keeps the commitPendingDelete from the first
    // composition. That lambda still reaches the newest quest and callback through these two
    // delegates.
    val latestChange by rememberUpdatedState(onQuestChange)

    // Removes only the entry at idx from the current events and reports the result, so idx must
    // refer to the current list. For example, events [a, b, c] with idx 1 give [a, c].
    val commitPendingDelete: (Int) -> Unit = { idx ->
        latestChange(current.copy(events = current.events.filterIndexed { i, _ -> i != idx }))
    }
    val dispatchSoftDelete: (Int) -> Unit = { idx ->
        // An earlier entry still waiting is written first; a later index then moves up by one.
        var target = idx
        pendingDeleteIndex.value?.let { old ->
            pendingJob.value?.cancel()
            pendingDeleteIndex.value = null
            pendingJob.value = null
            commitPendingDelete(old)
            // Example: entry 1 is pending and the user deletes entry 3. Once entry 1 is written
            // away, the old entry 3 sits at index 2, so target becomes 2. Deleting entry 0 instead
            // leaves target at 0.
            if (idx > old) target = idx - 1
        }
        pendingDeleteIndex.value = target
        pendingJob.value = scope.launch {
            // The coroutine receives the commit lambda and both state holders. Its Job is stored
            // in pendingJob so that a later delete can cancel it before writing the earlier entry.
            dispatchSoftDeleteSnackbar(snackbarHostState, target, commitPendingDelete, pendingDeleteIndex, pendingJob)
        }
    }
    // Set up once for the screen's lifetime and given the same commit lambda and holders, so an
    // entry still pending when the screen is left can be written then.
    DisposableEffect(Unit) { PendingDeleteDisposable(commitPendingDelete, pendingDeleteIndex, pendingJob) }
    BackHandler(onBack = onBack)

    // QuestDetailScreenContent returns a function of the scaffold padding, which is called at
    // once. It shares the state holders and dispatchSoftDelete, so its controls open the same
    // dialogs and deletes that this screen draws.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(quest.title) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = { IconButton(onClick = onEdit) { ThemeEditIcon(contentDescription = "Edit quest") } },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        QuestDetailScreenContent(
            quest, settings, onQuestChange, pending, editingObjective, newObjective,
            pendingDeleteIndex, dispatchSoftDelete, editingEvent, confirmingDelete,
        )(padding)
    }

    // Save closes the prompt first and then applies p.apply to current, the newest quest, not to
    // the one captured when the prompt opened. The completion flag counts only if its checkbox was
    // shown, because a hidden checkbox still sends its default. The note is added through
    // eventsWith only when addHistory is set. Ticked objectives are ignored, since no objective
    // texts are passed in.
    pending.value?.let { p ->
        LogProgressDialog(
            title = p.title,
            prefill = p.prefill,
            showCompleteCheckbox = p.showCompleteCheckbox,
            completeCheckboxDefault = p.completeCheckboxDefault,
            showHistoryCheckbox = p.showHistoryEntryCheckbox,
            historyEntryDefault = p.historyEntryCheckboxDefault,
            onConfirm = { note, _, complete, addHistory ->
                pending.value = null
                var updated = p.apply(current)
                if (complete && p.showCompleteCheckbox) updated = updated.withStatus(QuestStatus.COMPLETED)
                if (addHistory) updated = updated.copy(events = updated.eventsWith(note))
                onQuestChange(updated)
            },
            onDismiss = { pending.value = null },
        )
    }

    // getOrNull means a stale index past the end of events shows no dialog instead of throwing.
    // Save replaces only that entry's note and keeps its timestamp.
    editingEvent.value?.let { idx ->
        quest.events.getOrNull(idx)?.let { event ->
            EditEntryDialog(
                event = event,
                onSave = { note ->
                    editingEvent.value = null
                    onQuestChange(quest.copy(events = quest.events.mapIndexed { i, e -> if (i == idx) e.copy(note = note) else e }))
                },
                onDismiss = { editingEvent.value = null },
            )
        }
    }

    // Delete first hides the dialog and then calls onDelete. The quest is not removed here; Cancel
    // and dismissal only hide the dialog.
    if (confirmingDelete.value) {
        AlertDialog(
            onDismissRequest = { confirmingDelete.value = false },
            title = { Text("Delete quest?") },
            text = { Text("\"${quest.title}\" and its history are removed.") },
            confirmButton = {
                TextButton(onClick = {
                    confirmingDelete.value = false
                    onDelete()
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { confirmingDelete.value = false }) { Text("Cancel") } },
        )
    }
}

/**
 * The field starts from the existing note, or empty when there is none, and is labelled with the
 * entry's timestamp. Save trims the text and turns a blank result into null, so a cleared field
 * stores no note rather than an empty one.
 */
@Composable
private fun EditEntryDialog(event: QuestEvent, onSave: (String?) -> Unit, onDismiss: () -> Unit) {
    var text by remember { mutableStateOf(event.note.orEmpty()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Edit entry") },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = { Text(formatInstant(event.at)) },
                keyboardOptions = SentenceCapitalization,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = { TextButton(onClick = { onSave(text.trim().ifEmpty { null }) }) { Text("Save") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/**
 * The status chips. A new status goes through the status-change setting: saved at once (with or
 * without a history entry) or offered in the progress prompt first.
 */
@Composable
internal fun QuestStatusContent(
    quest: Quest,
    settings: UserSettings,
    onUpdate: (Quest) -> Unit,
    pending: MutableState<PendingProgress?>,
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // There is one chip per QuestStatus entry, in declaration order. Tapping the chip of the
        // current status does nothing.
        QuestStatus.entries.forEach { status ->
            ThemeFilterChip(
                selected = quest.status == status,
                onClick = {
                    if (status != quest.status) {
                        val reason = "Status set to ${statusLabel(status)}"
                        // The same reason text serves as the prompt's title and as its prefilled
                        // note. With the prompt, the status change becomes the prompt's apply
                        // step, and the history checkbox starts from
                        // settings.statusChange.prompt.historyDefault.
                        dispatchInteraction(
                            mode = settings.statusChange.mode,
                            prefill = reason,
                            autoMutate = { quest.withStatus(status) },
                            onPrompt = {
                                pending.value = PendingProgress(
                                    title = reason,
                                    prefill = reason,
                                    apply = { it.withStatus(status) },
                                    historyEntryCheckboxDefault = settings.statusChange.prompt.historyDefault,
                                )
                            },
                            onCommit = onUpdate,
                        )
                    }
                },
                label = { Text(statusLabel(status)) },
            )
        }
    }
}

/** Opens the progress prompt for a plain note. */
@Composable
internal fun QuestProgressContent(pending: MutableState<PendingProgress?>) {
    // apply returns the quest unchanged, so Save alters the quest only by adding the note when the
    // history option is on.
    ThemeOutlinedButton(onClick = { pending.value = PendingProgress(title = "Log progress", prefill = "", apply = { it }) }) {
        Text("Log progress")
    }
}

/**
 * The objectives with their checkboxes; a tap on a text edits it. With [show] (the
 * group-done-objectives setting) the done ones follow the open ones. Indices are always positions
 * in [objectives].
 */
@Composable
internal fun ObjectivesSection(
    objectives: List<Objective>,
    show: Boolean,
    editingIndex: Int?,
    newObjectiveText: String,
    onNewObjectiveChange: (String) -> Unit,
    onStartEdit: (Int) -> Unit,
    onCommitEdit: (Int, String) -> Unit,
    onCancelEdit: () -> Unit,
    onToggle: (Int) -> Unit,
    onCommitAdd: () -> Unit,
) {
    // The shape comes from the theme's objective checkbox style, which the Appearance settings set
    // separately from the dialog checkbox.
    val shape = LocalThemeStyle.current.objectiveCheckbox.toShape()
    // sortedBy is stable and false sorts before true, so open objectives keep their order and done
    // ones follow. For example, [A done, B open, C done] shows B, A, C with indices 1, 0, 2. Each
    // row keeps its original index for the callbacks.
    val rows = objectives.withIndex().let { all -> if (show) all.sortedBy { it.value.done } else all.toList() }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("Objectives", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        rows.forEach { (i, objective) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                ThemeCheckbox(checked = objective.done, onCheckedChange = { onToggle(i) }, shape = shape)
                if (editingIndex == i) {
                    // Keyed on i, so the draft restarts from the objective's current text whenever
                    // a different row enters edit mode.
                    var text by remember(i) { mutableStateOf(objective.text) }
                    OutlinedTextField(
                        value = text,
                        onValueChange = { text = it },
                        singleLine = true,
                        keyboardOptions = SentenceCapitalization,
                        modifier = Modifier.weight(1f),
                    )
                    // Done hands back the draft as typed, untrimmed. Cancel calls onCancelEdit and
                    // passes no text, so the draft is dropped.
                    TextButton(onClick = { onCommitEdit(i, text) }) { Text("Done") }
                    TextButton(onClick = onCancelEdit) { Text("Cancel") }
                } else {
                    Text(objective.text, modifier = Modifier.weight(1f).clickable { onStartEdit(i) })
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The caller holds the new-objective text. Add calls onCommitAdd with no arguments, so
            // the caller reads its own copy of that text.
            OutlinedTextField(
                value = newObjectiveText,
                onValueChange = onNewObjectiveChange,
                label = { Text("New objective") },
                singleLine = true,
                keyboardOptions = SentenceCapitalization,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onCommitAdd) { Text("Add") }
        }
    }
}

/** One history entry with its edit and delete controls. */
@Composable
internal fun HistoryRow(event: QuestEvent, onEdit: () -> Unit, onDelete: () -> Unit) {
    // The timestamp is shown above the note, and the note line appears only when the note is not
    // null. The edit and delete buttons only call their callbacks.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(formatInstant(event.at), style = MaterialTheme.typography.labelSmall)
            event.note?.let { Text(it) }
        }
        IconButton(onClick = onEdit) { ThemeEditIcon(contentDescription = "Edit entry") }
        IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Delete entry") }
    }
}
