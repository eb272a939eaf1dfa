package de.valrodex.questlog.ui

import androidx.compose.runtime.MutableState
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.UserSettings
import de.valrodex.questlog.data.model.Quest

/**
 * Drop a category from its axis list (default vs recurring). Quests that
 * reference it are first moved to [fallbackKey], then the category axes are
 * saved and the quests reloaded.
 */
internal suspend fun removeCategory(
    recurring: Boolean,
    fallbackKey: String,
    deletedKey: String,
    categories: MutableState<List<Category>>,
    recurringCategories: MutableState<List<Category>>,
    settings: MutableState<UserSettings>,
    repository: QuestRepository,
    quests: MutableState<List<Quest>>,
    skippedFiles: MutableState<List<String>>,
) {
    // Quests are moved before the category leaves its list, so no quest keeps a key that has just
    // been dropped.
    repository.changeCategory(recurring, deletedKey, fallbackKey)
    if (recurring) {
        val newCategories = categories.value
        // filterNot removes every entry with deletedKey. If none matches, the list is saved
        // unchanged.
        val recurringList = recurringCategories.value.filterNot { it.key == deletedKey }
        saveCategoryAxes(repository, settings, categories, recurringCategories, newCategories, recurringList)
    } else {
        val newCategories = categories.value.filterNot { it.key == deletedKey }
        val recurringList = recurringCategories.value
        saveCategoryAxes(repository, settings, categories, recurringCategories, newCategories, recurringList)
    }
    // Reload after saving, so the quest list shows the moved quests under fallbackKey.
    reloadQuests(repository, quests, skippedFiles)
}
