/*
 * Runs the repository reset first, then hands every state holder to refreshFromDisk so the UI
 * matches the emptied storage, and only then navigates to the given home screen.
 */
package de.valrodex.questlog.ui

import androidx.compose.runtime.MutableState
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.UserSettings
import de.valrodex.questlog.data.day.DayPlan
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.order.OrderManifest

// Wipes all stored data, reloads every piece of state from disk and returns to the home screen.
internal suspend fun factoryResetAndRefresh(
    repository: QuestRepository,
    homeScreen: Screen,
    quests: MutableState<List<Quest>>,
    skippedFiles: MutableState<List<String>>,
    orderManifest: MutableState<OrderManifest>,
    categories: MutableState<List<Category>>,
    recurringCategories: MutableState<List<Category>>,
    settings: MutableState<UserSettings>,
    dayPlan: MutableState<DayPlan?>,
    todayLoaded: MutableState<Boolean>,
    screen: MutableState<Screen>,
) {
    // The reset has to finish before the refresh, or the reload would read data that is about to
    // be erased.
    repository.factoryReset()
    refreshFromDisk(
        repository, quests, skippedFiles, orderManifest, categories,
        recurringCategories, settings, dayPlan, todayLoaded,
    )
    // Navigation comes last, so the home screen opens on state that is already reloaded.
    screen.value = homeScreen
}
