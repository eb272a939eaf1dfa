/*
 * Renders the body of one quest's detail screen as a scrolling column: status, optional metadata
 * fields, body text, objectives, progress, history and a delete button. It keeps no state of its
 * own. Edit drafts, dialog flags and the pending progress entry all arrive as MutableState from
 * the caller. Every change to the quest goes back through onUpdate as a copied Quest. Objective
 * ticks go through dispatchInteraction, which either applies the change at once or stores a
 * PendingProgress that the Progress block shows for confirmation.
 */
package de.valrodex.questlog.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.data.config.UserSettings
import de.valrodex.questlog.data.model.Objective
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.model.QuestStatus
import de.valrodex.questlog.data.model.withStatus
import de.valrodex.questlog.ui.components.LabeledBlock

@Composable
internal fun QuestDetailContent(
    padding: PaddingValues,
    quest: Quest,
    settings: UserSettings,
    onUpdate: (Quest) -> Unit,
    pending: MutableState<PendingProgress?>,
    editingObjective: MutableState<Int?>,
    newObjective: MutableState<String>,
    pendingDeleteIndex: MutableState<Int?>,
    dispatchSoftDelete: (Int) -> Unit,
    editingEvent: MutableState<Int?>,
    confirmingDelete: MutableState<Boolean>,
) {
    // Modifier order matters: the outer padding is applied before verticalScroll, so those insets
    // stay fixed. The 16.dp padding comes after it, so it scrolls along with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        LabeledBlock("Status") {
            QuestStatusContent(quest, settings, onUpdate, pending)
        }
        quest.category?.let { Field("Category", it) }
        quest.difficulty?.let { Field("Difficulty", formatDifficulty(it)) }
        quest.questGiver?.let { Field("Quest giver", it) }
        quest.reward?.let { Field("Reward", it) }
        Field("Created", formatInstant(quest.createdAt))
        // The closing time takes its label from the quest's current status rather than a fixed
        // word.
        quest.closedAt?.let { Field(statusLabel(quest.status), formatInstant(it)) }
        quest.dueAt?.let { Field("Due", formatDate(it)) }
        // A recurring quest with no schedule still shows the row, with the plain text "Recurring".
        if (quest.recurring) Field("Schedule", quest.schedule?.let { scheduleSummary(it) } ?: "Recurring")
        if (quest.tags.isNotEmpty()) Field("Tags", quest.tags.joinToString(", "))

        if (quest.body.isNotBlank()) {
            HorizontalDivider()
            Text(quest.body.trim(), style = MaterialTheme.typography.bodyLarge)
        }

        HorizontalDivider()
        ObjectivesSection(
            objectives = quest.objectives,
            show = settings.groupDoneObjectives,
            editingIndex = editingObjective.value,
            newObjectiveText = newObjective.value,
            onNewObjectiveChange = { newObjective.value = it },
            onStartEdit = { editingObjective.value = it },
            onCommitEdit = { i, text ->
                editingObjective.value = null
                val trimmed = text.trim()
                if (trimmed.isNotEmpty() && trimmed != quest.objectives[i].text) {
                    // Reached only when the trimmed text is non-empty and differs from the current
                    // text. Edit mode was already cleared above, so blank or unchanged input just
                    // leaves editing without calling onUpdate.
                    val updated = quest.objectives.toMutableList()
                    updated[i] = updated[i].copy(text = trimmed)
                    onUpdate(quest.copy(objectives = updated))
                }
            },
            onCancelEdit = { editingObjective.value = null },
            onToggle = { i ->
                val obj = quest.objectives[i]
                val nowDone = !obj.done
                val reason = (if (nowDone) "Finished" else "Reopened") + " \"${obj.text}\""
                val completesQuest = nowDone &&
                    quest.objectives.count { !it.done } == 1 &&
                    !quest.recurring && !quest.status.isTerminal

                fun toggled(q: Quest): Quest {
                    // toggled takes the quest as a parameter instead of using the captured one, so
                    // the prompt path can apply the same flip later to whatever quest
                    // PendingProgress is given.
                    val updated = q.objectives.toMutableList()
                    updated[i] = updated[i].copy(done = nowDone)
                    return q.copy(objectives = updated)
                }
                dispatchInteraction(
                    mode = settings.objectiveTick.mode,
                    prefill = reason,
                    autoMutate = {
                        val updated = toggled(quest)
                        if (completesQuest && settings.objectiveTick.auto.completeLast) {
                            // Completion is applied here only in auto mode and only when
                            // completeLast is set. The prompt path offers the complete checkbox
                            // instead.
                            updated.withStatus(QuestStatus.COMPLETED)
                        } else {
                            // Only the objective flips here. completesQuest is true only when the
                            // tick closes the last open objective of a quest that is neither
                            // recurring nor terminal. For example, with three objectives of which
                            // one is open, ticking that one gives a count of 1 and nowDone true.
                            updated
                        }
                    },
                    onPrompt = {
                        pending.value = PendingProgress(
                            title = reason,
                            prefill = reason,
                            apply = ::toggled,
                            showCompleteCheckbox = completesQuest,
                            completeCheckboxDefault = settings.objectiveTick.prompt.completeLastDefault,
                            historyEntryCheckboxDefault = settings.objectiveTick.prompt.historyDefault,
                        )
                    },
                    onCommit = onUpdate,
                )
            },
            onCommitAdd = {
                val text = newObjective.value.trim()
                if (text.isNotEmpty()) {
                    // The new objective is appended at the end. The draft is cleared only after a
                    // non-blank add, so blank input stays in the field.
                    onUpdate(quest.copy(objectives = quest.objectives + Objective(text)))
                    newObjective.value = ""
                }
            },
        )

        LabeledBlock("Progress") {
            QuestProgressContent(pending)
        }

        // Hide the event whose soft delete is still pending.
        val events = quest.events
        // Only one event can be hidden at a time, the one whose index is stored as pending
        // deletion.
        val deletingIdx = pendingDeleteIndex.value
        // The filter is recomputed only when the event list or the pending index changes.
        // withIndex keeps each event's original position, so history rows still refer to the right
        // entry in quest.events after one is filtered out.
        val shownEvents = remember(events, deletingIdx) {
            events.withIndex().filter { it.index != deletingIdx }
        }
        // If the only event is the one being deleted, the whole History block disappears until the
        // deletion resolves.
        if (shownEvents.isNotEmpty()) {
            LabeledBlock("History") {
                HistoryColumn(shownEvents, dispatchSoftDelete, editingEvent)
            }
        }

        HorizontalDivider()
        // Pressing the button only sets confirmingDelete to true; the quest itself is not changed
        // here.
        TextButton(
            onClick = { confirmingDelete.value = true },
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
        ) { Text("Delete quest") }
    }
}
