/*
 * Draws the app's current screen from the shared screen state and wires each screen's callbacks
 * back into that state and into the repository. The constructor receives every state holder;
 * `invoke` reads their values during composition, so a change to any of them recomposes the
 * matching screen. Callbacks either assign a new `Screen` to `screenState`, which switches what
 * `invoke` draws, or launch repository work in `scope` and pass along the holders that work may
 * update. After the screen comes a back handler that returns tab roots to `homeScreen`, and then
 * the What's New overlay. The overlay stays up until one of its callbacks clears
 * `whatsNewSinceState`.
 */
package de.valrodex.questlog.ui

import androidx.activity.compose.BackHandler
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.UserSettings
import de.valrodex.questlog.data.day.DayPlan
import de.valrodex.questlog.data.day.DayPlanQuest
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.order.OrderManifest
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Main content of the app: shows the current [Screen], handles back navigation
 * to the home screen and shows the What's New overlay.
 */
internal class QuestAppContent(
    private val scope: CoroutineScope,
    private val repository: QuestRepository,
    private val selectedTabState: MutableState<Int>,
    private val drawerState: DrawerState,
    private val homeScreen: Screen,
    private val screenState: MutableState<Screen>,
    private val questsState: MutableState<List<Quest>>,
    private val categoriesState: MutableState<List<Category>>,
    private val recurringCategoriesState: MutableState<List<Category>>,
    private val loadingState: MutableState<Boolean>,
    private val skippedFilesState: MutableState<List<String>>,
    private val unknownCategoriesState: State<List<UnknownCategory>>,
    private val settingsState: MutableState<UserSettings>,
    private val orderManifestState: MutableState<OrderManifest>,
    private val dayPlanState: MutableState<DayPlan?>,
    private val todayLoadedState: MutableState<Boolean>,
    private val preSelectionState: MutableState<Set<UUID>>,
    private val carriedDueIdsState: MutableState<Set<UUID>>,
    private val overdueIdsState: MutableState<Set<UUID>>,
    private val whatsNewSinceState: MutableState<String?>,
) {
    /**
     * Renders the screen picked by `screenState`, then the back handler and overlay. Lambdas
     * remembered without keys capture only constructor holders and read `.value` when invoked, so
     * they see fresh state. Lambdas that capture `current` or a value computed during composition
     * list it as a `remember` key, so a new screen instance or new plan gets a new lambda instead
     * of a stale one.
     */
    @Composable
    operator fun invoke() {
        // Reading `screenState.value` here subscribes this composition to navigation, and the
        // `val` binding smart-casts `current` so each branch can read its screen's fields, such as
        // `initialCategory` or `origin`.
        when (val current = screenState.value) {
            is Screen.List -> QuestListScreen(
                quests = questsState.value,
                categories = categoriesState.value,
                recurringCategories = recurringCategoriesState.value,
                loading = loadingState.value,
                skippedFiles = skippedFilesState.value,
                unknownCategories = unknownCategoriesState.value,
                onCreateCategory = remember(scope, repository) {
                    { isRecurring: Boolean, key: String ->
                        scope.categoryOp(
                            repository, questsState, skippedFilesState, orderManifestState, categoriesState,
                            recurringCategoriesState, settingsState, dayPlanState, todayLoadedState,
                        ) {
                            // Runs inside the block given to `categoryOp`, which receives the same
                            // nine state holders as every other category callback. Only the block
                            // differs between callbacks. Here it adds the axis named by `key` on
                            // the recurring or non-recurring side.
                            addCategoryAxis(
                                isRecurring, key, categoriesState, recurringCategoriesState,
                                repository, settingsState,
                            )
                        }
                    }
                },
                onMoveCategory = remember(scope, repository) {
                    { isRecurring: Boolean, fromKey: String, toKey: String ->
                        scope.categoryOp(
                            repository, questsState, skippedFilesState, orderManifestState, categoriesState,
                            recurringCategoriesState, settingsState, dayPlanState, todayLoadedState,
                        ) {
                            // The block for a category move: `changeCategoryAndReload` gets the
                            // source and target keys plus the quest and skipped-file holders, so
                            // the quest list can be refreshed after the move.
                            changeCategoryAndReload(
                                repository, isRecurring, fromKey, toKey, questsState, skippedFilesState,
                            )
                        }
                    }
                },
                tabIndex = selectedTabState.value,
                onSelectTab = remember(selectedTabState) { { i: Int -> selectedTabState.value = i } },
                onAdd = remember { { cat: String?, rec: Boolean -> screenState.value = Screen.New(cat, rec) } },
                onOpen = remember { { q: Quest -> screenState.value = Screen.Detail(q, DetailOrigin.LIST) } },
                onOpenToday = remember { { screenState.value = Screen.Today } },
                onOpenDrawer = remember(scope, drawerState) { { scope.launch { drawerState.open() }; Unit } },
                manifest = orderManifestState.value,
                onReorder = remember(scope, repository) {
                    { tabKey: String, orderedIds: List<UUID> ->
                        reorderOverview(scope, orderManifestState, repository, tabKey, orderedIds)
                    }
                },
            )

            is Screen.New -> QuestFormScreen(
                existing = null,
                categories = categoriesState.value,
                categoryOptions = recurringCategoriesState.value,
                onCancel = remember { { screenState.value = Screen.List } },
                onSave = remember(scope, repository) {
                    { quest: Quest ->
                        scope.persist(repository, questsState, screenState, quest) { Screen.List }
                    }
                },
                initialCategory = current.initialCategory,
                initialRecurring = current.initialRecurring,
                catchUpDefault = settingsState.value.recurrenceCatchUp,
            )

            is Screen.Edit -> QuestFormScreen(
                existing = current.quest,
                categories = categoriesState.value,
                categoryOptions = recurringCategoriesState.value,
                onCancel = remember(current) {
                    { screenState.value = Screen.Detail(current.quest, current.origin) }
                },
                onSave = remember(scope, repository, current) {
                    { q: Quest ->
                        scope.persist(repository, questsState, screenState, q) { Screen.Detail(it, current.origin) }
                    }
                },
                catchUpDefault = settingsState.value.recurrenceCatchUp,
            )

            is Screen.Today -> DayViewScreen(
                quests = questsState.value,
                categories = categoriesState.value,
                recurringCategories = recurringCategoriesState.value,
                settings = settingsState.value,
                dayPlan = dayPlanState.value,
                loaded = todayLoadedState.value,
                onOpenDrawer = remember(scope, drawerState) { { scope.launch { drawerState.open() }; Unit } },
                onSwitchToOverview = remember { { screenState.value = Screen.List } },
                onOpenEditPlan = remember { { screenState.value = Screen.Picker } },
                onOpenAddQuests = remember { { screenState.value = Screen.AddToToday } },
                onOpenNewQuest = remember { { screenState.value = Screen.NewForToday } },
                onOpenQuest = remember { { q: Quest -> screenState.value = Screen.Detail(q, DetailOrigin.TODAY) } },
                onUpdateDayPlan = remember(scope, repository) {
                    { plan: DayPlan -> scope.persistDayPlan(repository, dayPlanState, screenState, plan) }
                },
                onUpdateQuest = remember(scope, repository) {
                    {
                            // The day view hands back a changed quest. The trailing lambda of
                            // `persist` returns the screen to show afterwards, and here that is
                            // always `Screen.Today`, so an update from the day view keeps the user
                            // there.
                            q: Quest,
                        ->
                        scope.persist(repository, questsState, screenState, q) { Screen.Today }
                    }
                },
            )

            is Screen.Picker -> {
                // Reads the quest list once per composition and drops terminal quests below, so
                // finished quests can't be chosen for today. The `onSave` lambda does not use this
                // local. It reads `questsState` again when invoked.
                val quests = questsState.value
                // Edit-plan picker. When a plan exists, it starts from that plan's ids and is
                // titled as an edit. Otherwise it starts from `preSelectionState`. For example,
                // with no plan and a pre-selection {A, B}, both start ticked. With a plan [C],
                // only C starts ticked and the pre-selection is ignored.
                DayPlanPickerScreen(
                    quests = quests.filterNot { it.status.isTerminal },
                    categories = categoriesState.value,
                    manifest = orderManifestState.value,
                    recurringCategories = recurringCategoriesState.value,
                    // Today's committed plan, or the pre-selection when there is none yet.
                    initialSelection = dayPlanState.value?.questIds?.toSet() ?: preSelectionState.value,
                    title = if (dayPlanState.value != null) "Edit today's plan" else "Pick today's quests",
                    showDividers = showDayViewDividers(settingsState.value),
                    catchUpDueIds = carriedDueIdsState.value,
                    overdueIds = overdueIdsState.value,
                    onCancel = remember { { screenState.value = Screen.Today } },
                    onSave = remember(scope, repository) {
                        { chosen: List<java.util.UUID> ->
                            val existingTimes = dayPlanState.value?.quests.orEmpty().associateBy { it.id }
                            // Looks up titles for newly chosen ids. An id with no matching quest
                            // gets a null title rather than failing.
                            val questsById = questsState.value.associateBy { it.id }
                            // Rebuilds the whole plan in the order the picker returned. Ids
                            // already planned keep their existing `DayPlanQuest` entry unchanged.
                            // New ids get a fresh entry. Ids left out are dropped. For example,
                            // plan [A(with its entry data), B] and chosen [C, A] give [C(new),
                            // A(same entry as before)], and B is removed. The date is taken from
                            // the device clock when Save is pressed.
                            val plan = DayPlan(
                                date = LocalDate.now(),
                                quests = chosen.map { id ->
                                    existingTimes[id]
                                        ?: DayPlanQuest(id = id, title = questsById[id]?.title)
                                },
                            )
                            // This lambda reads `dayPlanState.value` and `questsState.value` when
                            // invoked, not at composition, so it needs no key beyond `scope` and
                            // `repository`. It then hands the new plan to `persistDayPlan` with
                            // the plan and screen holders.
                            scope.persistDayPlan(repository, dayPlanState, screenState, plan)
                        }
                    },
                )
            }

            is Screen.AddToToday -> {
                // Snapshot of today's plan taken during composition. A missing plan is treated as
                // an empty one, so adding works the same before any plan exists.
                val currentPlan = dayPlanState.value
                // These entries are captured by `onSave` below. That is why `planQuests` is one of
                // its `remember` keys: without it, a later plan change would leave the lambda
                // appending to an old list.
                val planQuests = currentPlan?.quests.orEmpty()
                // Ids already in the plan, used to hide those quests from the picker so they can't
                // be offered twice.
                val alreadyPlanned = planQuests.map { it.id }.toSet()
                // Add-only picker. It lists quests that are neither terminal nor already planned,
                // starts with nothing selected and labels its button "Add". Unlike the edit
                // picker, its result is appended, not used as the new full plan.
                DayPlanPickerScreen(
                    quests = questsState.value.filterNot { it.status.isTerminal || it.id in alreadyPlanned },
                    categories = categoriesState.value,
                    manifest = orderManifestState.value,
                    recurringCategories = recurringCategoriesState.value,
                    initialSelection = emptySet(),
                    title = "Add quests to today",
                    confirmLabel = "Add",
                    showDividers = showDayViewDividers(settingsState.value),
                    catchUpDueIds = carriedDueIdsState.value,
                    overdueIds = overdueIdsState.value,
                    onCancel = remember { { screenState.value = Screen.Today } },
                    onSave = remember(planQuests, scope, repository) {
                        { ids: List<UUID> ->
                            val questsById = questsState.value.associateBy { it.id }
                            // Every picked id becomes a fresh entry. As in the edit picker, an id
                            // with no matching quest gets a null title.
                            val additions = ids.map { id ->
                                DayPlanQuest(id = id, title = questsById[id]?.title)
                            }
                            // Keeps existing entries and their order untouched and puts additions
                            // at the end. For example, plan [A, B] plus picked [D, C] gives [A, B,
                            // D, C], dated to the current day at save time.
                            val plan = DayPlan(
                                date = LocalDate.now(),
                                quests = planQuests + additions,
                            )
                            // Stored through the same `persistDayPlan` path as the edit picker, so
                            // both pickers update `dayPlanState` and the screen in the same way.
                            scope.persistDayPlan(repository, dayPlanState, screenState, plan)
                        }
                    },
                )
            }

            is Screen.NewForToday -> QuestFormScreen(
                existing = null,
                categories = categoriesState.value,
                categoryOptions = recurringCategoriesState.value,
                onCancel = remember { { screenState.value = Screen.Today } },
                onSave = remember(scope, repository) {
                    { q: Quest -> scope.launch { addQuestToDayPlan(repository, q, questsState, dayPlanState, screenState) }; Unit }
                },
                initialRecurring = false,
                catchUpDefault = settingsState.value.recurrenceCatchUp,
            )

            is Screen.Detail -> QuestDetailScreen(
                quest = current.quest,
                settings = settingsState.value,
                onBack = remember(current) {
                    {
                        // Back from a detail returns to the screen it was opened from, as recorded
                        // in `origin`. `Edit` carries the same origin, so after edit and back the
                        // user still lands on the right screen.
                        screenState.value = when (current.origin) {
                            // Opened from the overview list via `onOpen`.
                            DetailOrigin.LIST -> Screen.List
                            // Opened from the day view via `onOpenQuest`.
                            DetailOrigin.TODAY -> Screen.Today
                        }
                    }
                },
                onEdit = remember(current) {
                    { screenState.value = Screen.Edit(current.quest, current.origin) }
                },
                onQuestChange = remember(scope, repository, current) {
                    { q: Quest ->
                        // A change written after the user left the detail (a pending history
                        // delete) keeps the screen they went to; the quest's edit form gets the
                        // written quest, so that its save keeps the change.
                        scope.persist(repository, questsState, screenState, q) {
                            // The next screen is decided from `screenState` at the moment the
                            // write finishes, not from `current`. Example: the user opened quest X
                            // from Today, then moved to X's edit form before the write ended. The
                            // form's quest is swapped for the written one and everything else is
                            // kept. If the user is now on Today or on another quest's detail, that
                            // screen is returned unchanged.
                            when (val now = screenState.value) {
                                is Screen.Detail -> if (now.quest.id == it.id) Screen.Detail(it, current.origin) else now
                                is Screen.Edit -> if (now.quest.id == it.id) now.copy(quest = it) else now
                                else -> now
                            }
                        }
                    }
                },
                onDelete = remember(scope, repository, current) {
                    {
                        // Deletion runs in `scope`, outside composition. `deleteDetailQuest` gets
                        // `current` so it knows which quest and origin are involved, plus the
                        // quest and screen holders it may update.
                        scope.launch {
                            // Receives the whole `current` screen rather than only the quest, so
                            // the origin stays available to the deletion step.
                            deleteDetailQuest(repository, current, questsState, screenState)
                        }
                        // Makes the lambda return `Unit` instead of the `Job` from `launch`, so it
                        // matches a `() -> Unit` callback. `onOpenDrawer` and `NewForToday`'s
                        // `onSave` use the same ending.
                        Unit
                    }
                },
            )

            is Screen.Settings -> SettingsScreen(
                settings = settingsState.value,
                page = current.page,
                deepLinked = current.deepLinked,
                onBack = remember(homeScreen) { { screenState.value = homeScreen } },
                onNavigate = remember { { p: SettingsPage -> screenState.value = Screen.Settings(p) } },
                onSettingsChange = remember(scope, repository) {
                    { updated: UserSettings ->
                        scope.persistSettings(settingsState, repository, categoriesState, recurringCategoriesState, updated)
                    }
                },
                onReload = remember(scope, repository, homeScreen) {
                    { scope.launch { factoryResetAndRefresh(repository, homeScreen, questsState, skippedFilesState, orderManifestState, categoriesState, recurringCategoriesState, settingsState, dayPlanState, todayLoadedState, screenState) }; Unit }
                },
                onEditCategories = remember { { screenState.value = Screen.CategoryEditor() } },
            )

            is Screen.CategoryEditor -> CategoryEditorScreen(
                categories = categoriesState.value,
                recurringCategories = recurringCategoriesState.value,
                questCount = remember {
                    { isRecurring: Boolean, key: String ->
                        questsState.value.count { it.recurring == isRecurring && it.category == key }
                    }
                },
                onBack = remember(current, homeScreen) {
                    { screenState.value = if (current.deepLinked) homeScreen else Screen.Settings(SettingsPage.Index) }
                },
                onAdd = remember(scope, repository) {
                    { isRecurring: Boolean, key: String, displayName: String ->
                        val added = Category(key, displayName)
                        // The `Category` is built from the editor's key and display name before
                        // `categoryOp` starts, so the block only has to store it on the chosen
                        // side.
                        scope.categoryOp(
                            repository, questsState, skippedFilesState, orderManifestState, categoriesState,
                            recurringCategoriesState, settingsState, dayPlanState, todayLoadedState,
                        ) {
                            // `saveAddedCategory` receives both category lists and the settings
                            // holder. It is given no quest state, since adding a category moves no
                            // quests.
                            saveAddedCategory(
                                isRecurring, added, categoriesState, recurringCategoriesState, repository, settingsState,
                            )
                        }
                    }
                },
                onRename = remember(scope, repository) {
                    { isRecurring: Boolean, oldKey: String, newKey: String, newLabel: String ->
                        scope.categoryOp(
                            repository, questsState, skippedFilesState, orderManifestState, categoriesState,
                            recurringCategoriesState, settingsState, dayPlanState, todayLoadedState,
                        ) {
                            // Rename is the only category block here that also gets
                            // `orderManifestState`. Quests and per-tab ordering can both refer to
                            // the old key, so it receives the old key, the new key and the new
                            // label.
                            saveRenamedCategory(
                                oldKey, newKey, newLabel, isRecurring, categoriesState,
                                recurringCategoriesState, settingsState, questsState, orderManifestState,
                                skippedFilesState, repository,
                            )
                        }
                    }
                },
                onReorder = remember(scope, repository) {
                    { isRecurring: Boolean, reordered: List<Category> ->
                        scope.categoryOp(
                            repository, questsState, skippedFilesState, orderManifestState, categoriesState,
                            recurringCategoriesState, settingsState, dayPlanState, todayLoadedState,
                        ) {
                            // Receives the complete reordered list for one side, not a single
                            // move, along with the settings holder.
                            saveOrderedCategories(
                                isRecurring, reordered, categoriesState, recurringCategoriesState,
                                settingsState, repository,
                            )
                        }
                    }
                },
                onReassignAndDelete = remember(scope, repository) {
                    { isRecurring: Boolean, key: String, toKey: String ->
                        scope.categoryOp(
                            repository, questsState, skippedFilesState, orderManifestState, categoriesState,
                            recurringCategoriesState, settingsState, dayPlanState, todayLoadedState,
                        ) {
                            // Argument order here is the target key first, then the key being
                            // removed. Quests in `key` go to `toKey`, so the quest and
                            // skipped-file holders are passed for the refresh.
                            removeCategory(
                                isRecurring, toKey, key, categoriesState,
                                recurringCategoriesState, settingsState, repository, questsState, skippedFilesState,
                            )
                        }
                    }
                },
                onDeleteWithQuests = remember(scope, repository) {
                    { isRecurring: Boolean, key: String ->
                        scope.categoryOp(
                            repository, questsState, skippedFilesState, orderManifestState, categoriesState,
                            recurringCategoriesState, settingsState, dayPlanState, todayLoadedState,
                        ) {
                            // Deletes the category together with its quests. Unlike the
                            // empty-category path below, it receives the quest and skipped-file
                            // holders so the list can reload.
                            deleteCategoryAndReload(
                                repository, isRecurring, key, categoriesState, recurringCategoriesState,
                                settingsState, questsState, skippedFilesState,
                            )
                        }
                    }
                },
                onDeleteEmpty = remember(scope, repository) {
                    { isRecurring: Boolean, key: String ->
                        scope.categoryOp(
                            repository, questsState, skippedFilesState, orderManifestState, categoriesState,
                            recurringCategoriesState, settingsState, dayPlanState, todayLoadedState,
                        ) {
                            // Used for a category with no quests: only the axes and settings are
                            // written, and no quest state is passed.
                            removeCategoryAndSaveAxes(
                                isRecurring, categoriesState, recurringCategoriesState, key, repository, settingsState,
                            )
                        }
                    }
                },
            )

            is Screen.Data -> DataScreen(
                repository = repository,
                onBack = remember(homeScreen) { { screenState.value = homeScreen } },
                onDataChanged = remember(scope, repository) {
                    { reloadAll(scope, repository, questsState, skippedFilesState, orderManifestState, categoriesState, recurringCategoriesState, settingsState, dayPlanState, todayLoadedState) }
                },
            )

            is Screen.About -> AboutScreen(
                onBack = remember(homeScreen) { { screenState.value = homeScreen } },
            )

            is Screen.WhatsNew -> WhatsNewScreen(
                onBack = remember(homeScreen) { { screenState.value = homeScreen } },
            )

            is Screen.Onboarding -> OnboardingScreen(
                repository = repository,
                onFinish = remember(scope, repository) {
                    { chosenHome: Boolean ->
                        finishOnboarding(scope, repository, questsState, skippedFilesState, orderManifestState, categoriesState, recurringCategoriesState, settingsState, dayPlanState, todayLoadedState, screenState, chosenHome)
                    }
                },
            )
        }
        // On a tab root that isn't the home screen, back returns to the home screen.
        BackHandler(
            enabled = (screenState.value == Screen.List ||
                screenState.value == Screen.Today) &&
                screenState.value !== homeScreen,
            onBack = remember(homeScreen) { { screenState.value = homeScreen } },
        )
        // A non-null value means there is news to show. It is kept in a local so the check and the
        // parameter below use the same read.
        val whatsNewVersion = whatsNewSinceState.value
        // Onboarding suppresses the overlay, but `whatsNewSinceState` is left as it is. The
        // overlay therefore appears once onboarding switches to another screen.
        if (whatsNewVersion != null && screenState.value !is Screen.Onboarding) {
            // Rendered after the screen and the back handler, with the stored value passed as
            // `currentVersion`. Each callback starts by setting the state to null, so any choice
            // dismisses it.
            WhatsNewOverlay(
                currentVersion = whatsNewVersion,
                onDismiss = remember {
                    { whatsNewSinceState.value = null }
                },
                onOpen = remember {
                    {
                        // Cleared first because the show condition does not exclude
                        // `Screen.WhatsNew`. Without this, the overlay would stay over the full
                        // What's New screen.
                        whatsNewSinceState.value = null
                        // Opens the full screen. Its back button goes to `homeScreen`, not to the
                        // screen the overlay appeared over.
                        screenState.value = Screen.WhatsNew
                    }
                },
                onDisableCatchUp = remember(scope, repository) {
                    {
                        // Dismisses right away, before the settings write runs, so the overlay
                        // does not wait for storage.
                        whatsNewSinceState.value = null
                        // The `copy` changes only `recurrenceCatchUp` and leaves all other
                        // settings as they are. Both category holders are passed, as in the
                        // settings screen's `onSettingsChange`.
                        scope.persistSettings(
                            settingsState, repository, categoriesState, recurringCategoriesState,
                            settingsState.value.copy(recurrenceCatchUp = false),
                        )
                    }
                },
            )
        }
    }
}
