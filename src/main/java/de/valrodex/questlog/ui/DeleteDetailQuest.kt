/*
 * Deletes the quest shown on a detail screen, reloads the list and returns to the screen the
 * detail was opened from.
 */
package de.valrodex.questlog.ui

import androidx.compose.runtime.MutableState
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.model.Quest

internal suspend fun deleteDetailQuest(
    repository: QuestRepository,
    current: Screen,
    quests: MutableState<List<Quest>>,
    screen: MutableState<Screen>,
) {
    // The cast throws unless current is a Screen.Detail.
    repository.delete((current as Screen.Detail).quest.id)
    quests.value = repository.loadQuests()
    screen.value = when (current.origin) {
        DetailOrigin.LIST -> Screen.List
        DetailOrigin.TODAY -> Screen.Today
    }
}
