/*
 * Takes one category off a single axis and saves both axes through saveCategoryAxes. Unlike
 * deleteCategoryAndReload, it neither deletes quests carrying that key nor reloads the quest list.
 */
package de.valrodex.questlog.ui

import androidx.compose.runtime.MutableState
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.UserSettings

/**
 * Removes the category with [key] from the targeted axis (recurring or one-time) and persists
 * the new list.
 */
suspend fun removeCategoryAndSaveAxes(
    recurring: Boolean,
    categories: MutableState<List<Category>>,
    recurringCategories: MutableState<List<Category>>,
    key: String,
    repository: QuestRepository,
    settings: MutableState<UserSettings>,
) {
    // Both branches pass both axes, and only the one chosen by recurring is filtered. For example,
    // removing key "a" from recurring [a, b] saves recurring [b] with the one-time list unchanged.
    if (recurring) {
        saveCategoryAxes(
            repository,
            settings,
            categories,
            recurringCategories,
            categories.value,
            recurringCategories.value.filter { it.key != key },
        )
    } else {
        saveCategoryAxes(
            repository,
            settings,
            categories,
            recurringCategories,
            categories.value.filter { it.key != key },
            recurringCategories.value,
        )
    }
}
