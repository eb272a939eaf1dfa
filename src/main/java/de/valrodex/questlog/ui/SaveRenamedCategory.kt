/*
 * Applies a rename to one category axis and saves both axes through saveCategoryAxes. Quests are
 * moved to the new key before the axes are saved. Moving the overview order entry and reloading
 * the quests happen only when the key itself changes; display-name-only edits stop after the save.
 */
package de.valrodex.questlog.ui

import androidx.compose.runtime.MutableState
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.UserSettings
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.order.OrderManifest

/**
 * Apply a category rename. If the key changed, the quests in that category
 * are moved to the new key, the overview order entry is renamed and the
 * quests are reloaded.
 */
internal suspend fun saveRenamedCategory(
    oldKey: String,
    newKey: String,
    newDisplayName: String,
    recurring: Boolean,
    categories: MutableState<List<Category>>,
    recurringCategories: MutableState<List<Category>>,
    settings: MutableState<UserSettings>,
    quests: MutableState<List<Quest>>,
    orderManifest: MutableState<OrderManifest>,
    skippedFiles: MutableState<List<String>>,
    repository: QuestRepository,
) {
    // When only the display name changes, the stored quests keep their category, so the repository
    // is left alone.
    if (newKey != oldKey) {
        repository.changeCategory(recurring, oldKey, newKey)
    }
    if (recurring) {
        val newCategories = categories.value
        val recurringList = renameCategories(recurringCategories.value, oldKey, newKey, newDisplayName)
        saveCategoryAxes(repository, settings, categories, recurringCategories, newCategories, recurringList)
    } else {
        val newCategories = renameCategories(categories.value, oldKey, newKey, newDisplayName)
        val recurringList = recurringCategories.value
        saveCategoryAxes(repository, settings, categories, recurringCategories, newCategories, recurringList)
    }
    // With an unchanged key, no order entry or quest list refers to anything new.
    if (newKey == oldKey) return
    val updatedManifest = orderManifest.value
        .renameKey(
            OrderManifest.overviewOrderKey(oldKey, recurring),
            OrderManifest.overviewOrderKey(newKey, recurring),
        )
    // The in-memory manifest and the saved one stay the same value.
    orderManifest.value = updatedManifest
    repository.saveOrder(updatedManifest)
    reloadQuests(repository, quests, skippedFiles)
}

/**
 * Keeps list positions: renaming b to c in [a, b] gives [a, c]; with no matching key, entries stay
 * unchanged.
 */
private fun renameCategories(
    categories: List<Category>,
    oldKey: String,
    newKey: String,
    newDisplayName: String,
): List<Category> = categories.map { category ->
    if (category.key == oldKey) category.copy(key = newKey, displayName = newDisplayName) else category
}
