package de.valrodex.questlog.ui

import androidx.compose.runtime.MutableState
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.UserSettings

// Appends a new category with the given key to the axis of the active mode (recurring or not)
// and persists both axes.
internal suspend fun addCategoryAxis(
    recurring: Boolean,
    key: String,
    categories: MutableState<List<Category>>,
    recurringCategories: MutableState<List<Category>>,
    repository: QuestRepository,
    settings: MutableState<UserSettings>,
) {
    // Only the active mode's axis gains the new category. The other list is passed through
    // unchanged, because both axes are saved together.
    if (recurring) {
        saveCategoryAxes(
            repository,
            settings,
            categories,
            recurringCategories,
            categories.value,
            recurringCategories.value + Category(key, key),
        )
    } else {
        saveCategoryAxes(
            repository,
            settings,
            categories,
            recurringCategories,
            categories.value + Category(key, key),
            recurringCategories.value,
        )
    }
}
