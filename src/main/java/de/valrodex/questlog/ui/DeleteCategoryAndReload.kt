/*
 * Clears a category completely. It asks the repository to delete quests filed under the key,
 * removes the key from one category axis and saves both axes, then reloads the quest state.
 */
package de.valrodex.questlog.ui

import androidx.compose.runtime.MutableState
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.UserSettings
import de.valrodex.questlog.data.model.Quest

suspend fun deleteCategoryAndReload(
    repository: QuestRepository,
    recurring: Boolean,
    key: String,
    categories: MutableState<List<Category>>,
    recurringCategories: MutableState<List<Category>>,
    settings: MutableState<UserSettings>,
    quests: MutableState<List<Quest>>,
    skippedFiles: MutableState<List<String>>,
) {
    // This runs before the save and the reload, so the reloaded quests already reflect the
    // deletion.
    repository.deleteQuestsWithCategory(recurring, key)
    // Only the axis selected by recurring is filtered, and the other list passes through
    // unchanged. A key that matches nothing leaves both lists as they were.
    if (recurring) saveCategoryAxes(repository, settings, categories, recurringCategories, categories.value, recurringCategories.value.filter { it.key != key })
    else saveCategoryAxes(repository, settings, categories, recurringCategories, categories.value.filter { it.key != key }, recurringCategories.value)
    reloadQuests(repository, quests, skippedFiles)
}
