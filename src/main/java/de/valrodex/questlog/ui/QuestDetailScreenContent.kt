/*
 * Renders the quest detail body inside a selection container so its text can be selected and
 * copied. It holds one quest, the user settings, an update callback and the caller's editing,
 * pending-progress and delete state, and forwards all of them unchanged to QuestDetailContent.
 */
package de.valrodex.questlog.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import de.valrodex.questlog.data.config.UserSettings
import de.valrodex.questlog.data.model.Quest

/**
 * Every state holder is a MutableState owned by the caller, so writes made inside
 * QuestDetailContent land in the caller's state; this class keeps none of its own.
 */
internal class QuestDetailScreenContent(
    private val quest: Quest,
    private val settings: UserSettings,
    private val onUpdate: (Quest) -> Unit,
    private val pending: MutableState<PendingProgress?>,
    private val editingObjective: MutableState<Int?>,
    private val newObjective: MutableState<String>,
    private val pendingDeleteIndex: MutableState<Int?>,
    private val dispatchSoftDelete: (Int) -> Unit,
    private val editingEvent: MutableState<Int?>,
    private val confirmingDelete: MutableState<Boolean>,
) {
    /**
     * The instance is called like a function with the padding, which is passed through rather than
     * applied here.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        SelectionContainer {
            QuestDetailContent(
                padding = padding,
                quest = quest,
                settings = settings,
                onUpdate = onUpdate,
                pending = pending,
                editingObjective = editingObjective,
                newObjective = newObjective,
                pendingDeleteIndex = pendingDeleteIndex,
                dispatchSoftDelete = dispatchSoftDelete,
                editingEvent = editingEvent,
                confirmingDelete = confirmingDelete,
            )
        }
    }
}
