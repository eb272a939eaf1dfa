package de.valrodex.questlog.ui

import androidx.compose.runtime.MutableState
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.UserSettings

/**
 * Persist a reordered category list. Only the axis it belongs to (default vs
 * recurring) is replaced; the other axis is saved unchanged.
 */
internal suspend fun saveOrderedCategories(
    recurring: Boolean,
    ordered: List<Category>,
    categories: MutableState<List<Category>>,
    recurringCategories: MutableState<List<Category>>,
    settings: MutableState<UserSettings>,
    repository: QuestRepository,
) {
    // Here [ordered] replaces only the recurring list. The default list is re-read so that both
    // axes are still written together.
    if (recurring) {
        val newCategories = categories.value
        saveCategoryAxes(repository, settings, categories, recurringCategories, newCategories, ordered)
    } else {
        // In this branch [ordered] becomes the default list, and the recurring list is saved as it
        // stands.
        val recurringList = recurringCategories.value
        saveCategoryAxes(repository, settings, categories, recurringCategories, ordered, recurringList)
    }
}
