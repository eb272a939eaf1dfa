package de.valrodex.questlog.ui

import de.valrodex.questlog.data.model.Quest

sealed interface Screen {
    data object List : Screen

    data object NewForToday : Screen

    /**
     * Both arguments default, so New() opens with no category preset and the recurring toggle off.
     */
    data class New(
        val initialCategory: String? = null,
        // Opens the quest form with its recurring toggle already on.
        val initialRecurring: Boolean = false,
    ) : Screen

    /**
     * Holds a Quest snapshot; origin defaults to LIST when not given.
     */
    data class Detail(
        val quest: Quest,
        // The surface the screen was opened from.
        val origin: DetailOrigin = DetailOrigin.LIST,
    ) : Screen

    /**
     * Same shape and default origin as Detail.
     */
    data class Edit(
        val quest: Quest,
        // The surface the screen was opened from.
        val origin: DetailOrigin = DetailOrigin.LIST,
    ) : Screen

    data object Today : Screen

    data object Picker : Screen

    data object AddToToday : Screen

    data object Data : Screen

    data class CategoryEditor(
        // True when the screen was reached by deep link.
        val deepLinked: Boolean = false,
    ) : Screen

    // In-app settings, opened at [page].
    data class Settings(
        val page: SettingsPage = SettingsPage.Index,
        // True when the screen was reached by deep link.
        val deepLinked: Boolean = false,
    ) : Screen

    data object About : Screen

    data object WhatsNew : Screen

    data object Onboarding : Screen
}
