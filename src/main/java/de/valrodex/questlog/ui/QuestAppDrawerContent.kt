/*
 * Builds the modal navigation drawer around the main quest content and hands the shared state
 * holders down to both sides. The drawer sheet receives the theme, settings, coroutine scope,
 * drawer state and current screen. The content side receives the repository and all quest,
 * category, day-plan and selection state.
 */
package de.valrodex.questlog.ui

import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.UserSettings
import de.valrodex.questlog.data.day.DayPlan
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.order.OrderManifest
import de.valrodex.questlog.ui.theme.Theme
import de.valrodex.questlog.ui.theme.ThemeBackdropParams

@Composable
fun QuestAppDrawerContent(
    drawerState: androidx.compose.material3.DrawerState, screen: MutableState<Screen>, activeTheme: Theme, backdrop: ThemeBackdropParams,
    settings: MutableState<UserSettings>, scope: kotlinx.coroutines.CoroutineScope, repository: QuestRepository, selectedTab: MutableState<Int>,
    homeScreen: Screen, quests: MutableState<List<Quest>>, categories: MutableState<List<Category>>, recurringCategories: MutableState<List<Category>>,
    loading: MutableState<Boolean>, skippedFiles: MutableState<List<String>>, unknownCategories: State<List<UnknownCategory>>, orderManifest: MutableState<OrderManifest>,
    dayPlan: MutableState<DayPlan?>, todayLoaded: MutableState<Boolean>, preSelection: MutableState<Set<java.util.UUID>>, carriedDueIds: MutableState<Set<java.util.UUID>>,
    overdueIds: MutableState<Set<java.util.UUID>>, whatsNewSince: MutableState<String?>,
) {
    // Swipe gestures open the drawer only on the List or Today screens. On other screens the
    // drawer can still be opened through drawerState, as openNavigationDrawer does.
    val drawerOnListScreen = screen.value == Screen.List || screen.value == Screen.Today
    // QuestAppContent returns a composable function, which is invoked immediately inside the
    // content slot.
    ModalNavigationDrawer(drawerContent = {
        DrawerSheetContent(activeTheme, backdrop, settings, scope, drawerState, screen)
    }, content = {
        QuestAppContent(scope, repository, selectedTab, drawerState, homeScreen, screen, quests, categories, recurringCategories, loading, skippedFiles, unknownCategories, settings, orderManifest, dayPlan, todayLoaded, preSelection, carriedDueIds, overdueIds, whatsNewSince)()
    }, drawerState = drawerState, gesturesEnabled = drawerOnListScreen)
}
