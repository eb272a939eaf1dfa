package de.valrodex.questlog.ui

import androidx.compose.runtime.MutableState
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.model.Quest

// Moves the quests of one category key to another, then reloads the quest list.
internal suspend fun changeCategoryAndReload(
    repository: QuestRepository,
    recurring: Boolean,
    fromKey: String,
    toKey: String,
    quests: MutableState<List<Quest>>,
    skippedFiles: MutableState<List<String>>,
) {
    // The category change must finish before reloading. Otherwise the reloaded list could still
    // show the old key.
    repository.changeCategory(recurring, fromKey, toKey)
    reloadQuests(repository, quests, skippedFiles)
}
