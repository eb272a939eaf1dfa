package de.valrodex.questlog.ui

import androidx.compose.runtime.MutableState
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.UserSettings

/**
 * Handle a newly added category. The new entry is appended to the default
 * axis or to recurringCategories, depending on [recurring], and both axes
 * are saved.
 */
internal suspend fun saveAddedCategory(
    recurring: Boolean,
    added: Category,
    categories: MutableState<List<Category>>,
    recurringCategories: MutableState<List<Category>>,
    repository: QuestRepository,
    settings: MutableState<UserSettings>,
) {
    // Both axes are passed to saveCategoryAxes every time. The axis not being edited is re-read
    // and saved unchanged.
    if (recurring) {
        val newCategories = categories.value
        // Appending keeps the existing order, so the new category ends up last in the recurring
        // list.
        val recurringList = recurringCategories.value + added
        saveCategoryAxes(repository, settings, categories, recurringCategories, newCategories, recurringList)
    } else {
        val newCategories = categories.value + added
        val recurringList = recurringCategories.value
        saveCategoryAxes(repository, settings, categories, recurringCategories, newCategories, recurringList)
    }
}
