/*
 * Builds the app's root screen and the helpers that read and write its shared state through a
 * QuestRepository. QuestApp keeps every piece of app state in remembered MutableState holders,
 * fills them from the repository in launched effects, and passes the holders themselves down to
 * QuestAppDrawerContent. The top-level helpers take those same holders: most launch a coroutine
 * that writes to the repository and then updates state, while reorderOverview and persistSettings
 * update state first and write afterwards. refreshFromDisk is the shared path for rebuilding
 * quests, order and config from storage, used by reloadAll, categoryOp on failure and
 * finishOnboarding.
 */
package de.valrodex.questlog.ui

import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.CategoryResolution
import de.valrodex.questlog.data.config.DefaultPage
import de.valrodex.questlog.data.config.UserConfig
import de.valrodex.questlog.data.config.UserSettings
import de.valrodex.questlog.data.config.resolveCategory
import de.valrodex.questlog.data.day.DayPlan
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.model.QuestStatus
import de.valrodex.questlog.data.order.OrderManifest
import de.valrodex.questlog.data.recurrence.isDueOn
import de.valrodex.questlog.data.recurrence.isOverdueAsOf
import de.valrodex.questlog.ui.components.ThemeBackdrop
import de.valrodex.questlog.ui.theme.QuestLogTheme
import de.valrodex.questlog.ui.theme.Theme
import de.valrodex.questlog.ui.theme.rememberThemeBackdropParams
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Top-level composable. State is hoisted here for all destinations; the quest list, overview
 * order and today's day plan are loaded from [repository], and the content is drawn on top of
 * the themed backdrop.
 */
@Composable
fun QuestApp(
    repository: QuestRepository,
    config: UserConfig = UserConfig.DEFAULT,
    showOnboarding: Boolean = false,
    whatsNewSince: String? = null,
) {
    // The scope is tied to this composition, so coroutines the helpers launch on it are cancelled
    // when QuestApp leaves the composition.
    val scope = rememberCoroutineScope()
    // remember has no keys, so the starting screen is chosen once; later changes to showOnboarding
    // or config.settings.defaultPage do not move the user.
    val screen = remember {
        mutableStateOf(if (showOnboarding) Screen.Onboarding else peerFor(config.settings.defaultPage))
    }
    // Stays empty until the first LaunchedEffect finishes its scan; loading is true for that whole
    // time.
    val quests = remember { mutableStateOf(emptyList<Quest>()) }
    val order = remember { mutableStateOf(OrderManifest.EMPTY) }
    // Seeded from config only on first composition; afterwards these holders change only through
    // persistSettings, saveCategoryAxes or refreshFromDisk.
    val categoriesState = remember { mutableStateOf(config.categories) }
    val recurringCategoriesState = remember { mutableStateOf(config.recurringCategories) }
    val settingsState = remember { mutableStateOf(config.settings) }
    val whatsNewVersion = remember { mutableStateOf(whatsNewSince) }
    val loading = remember { mutableStateOf(true) }
    val skippedFiles = remember { mutableStateOf(emptyList<String>()) }
    // Null until the day-view effect finds a committed plan for today, and set back to null by
    // refreshFromDisk.
    val plan = remember { mutableStateOf<DayPlan?>(null) }

    // Day-view state: whether today's plan check has finished, the pre-selected quest ids, the
    // recurring quests carried over as due, and the overdue quests.
    val todayPrepared = remember { mutableStateOf(false) }
    val preSelected = remember { mutableStateOf(emptySet<UUID>()) }
    val carriedDueIds = remember { mutableStateOf(emptySet<UUID>()) }
    val overdueIds = remember { mutableStateOf(emptySet<UUID>()) }
    // Unlike the other holders, this uses rememberSaveable, so the selected tab also survives
    // activity recreation.
    val selectedTab = rememberSaveable { mutableStateOf(0) }

    // derivedStateOf re-runs only when quests, categoriesState or recurringCategoriesState change,
    // not on every recomposition.
    val unknownCategories = remember {
        derivedStateOf {
            val current = UserConfig(
                categories = categoriesState.value,
                recurringCategories = recurringCategoriesState.value
            )
            // Terminal quests are skipped, so a finished quest with a removed category is not
            // reported.
            quests.value
                .asSequence()
                .filter { !it.status.isTerminal }
                .mapNotNull { q ->
                    val key = when (val r = current.resolveCategory(q.category, q.recurring)) {
                        is CategoryResolution.Unknown -> r.key
                        else -> null
                    }
                    // The recurring flag is part of the grouping key because resolveCategory is
                    // passed it. Two open one-off quests and one recurring quest all tagged "gym",
                    // with "gym" unknown, give (false, "gym", 2) and (true, "gym", 1).
                    key?.let { q.recurring to it }
                }
                .groupingBy { it }
                .eachCount()
                .map { (pair, count) -> UnknownCategory(pair.first, pair.second, count) }
                .sortedBy { it.key }
        }
    }

    // Initial load: migrate legacy recurring schedules, scan the quests and load the overview order.
    LaunchedEffect(Unit) {
        // Migration runs before the scan, so the first scan reads whatever the migration rewrote.
        repository.migrateLegacyRecurringSchedules()
        reloadQuests(repository, quests, skippedFiles)
        order.value = repository.loadOrder()
        // Cleared only after both quests and order are set, so anything keyed on loading sees a
        // complete first load.
        loading.value = false
    }

    // Open the day view with either the committed plan or a pre-selection from the most recent
    // earlier plan, the user's default-quest settings and the carried-over due quests.
    LaunchedEffect(screen.value, loading.value) {
        // Leaving Today resets the flag, so the next visit prepares the day view from scratch.
        if (screen.value != Screen.Today) {
            todayPrepared.value = false
            return@LaunchedEffect
        }
        // Reset before the suspending loads so the day view does not use values left from a
        // previous run.
        todayPrepared.value = false
        // Read once per run, so every check below uses the same date even if the run spans
        // midnight.
        val today = LocalDate.now()
        plan.value = repository.loadDayPlan(today)
        // Computed even when a committed plan exists, so carried-over due quests are known in both
        // cases.
        carriedDueIds.value = repository.carriedDueQuestIds(
            quests.value, settingsState.value.recurrenceCatchUp, today,
        )
        // Like carriedDueIds, this is filled before the plan check, so it is available with or
        // without a committed plan.
        overdueIds.value = if (settingsState.value.carryOverdue) {
            overdueQuestIds(quests.value, today)
        } else {
            emptySet()
        }
        // A committed plan takes priority: preSelected is not recomputed and keeps whatever value
        // it already had.
        if (plan.value != null) {
            todayPrepared.value = true
            return@LaunchedEffect
        }
        // Only queries the earlier plan when the setting is on; computePreSelection checks the
        // same flag again before using it.
        val previousPlan = if (settingsState.value.preSelectUnfinishedFromLastDay) {
            repository.mostRecentDayPlanBefore(today)
        } else {
            null
        }
        // Set union: if computePreSelection yields {A, B} and carriedDueIds is {B, C}, preSelected
        // becomes {A, B, C}.
        preSelected.value =
            computePreSelection(quests.value, settingsState.value, previousPlan, today) + carriedDueIds.value
        todayPrepared.value = true
    }

    val drawerState = rememberDrawerState(DrawerValue.Closed)

    // Resolved from the settings key on every recomposition, so a theme change in settingsState
    // takes effect at once.
    val theme = Theme.fromKey(settingsState.value.appearance.theme)
    val configuredDefault = peerFor(settingsState.value.defaultPage)

    QuestLogTheme(theme, settingsState.value.appearance) {
        val params = rememberThemeBackdropParams(theme, settingsState.value.appearance)

        // Each themed background has its own image settings; Minimal has no background image, so
        // it is always false.
        val currentImageSetting = when (theme) {
            is Theme.Nordic -> settingsState.value.appearance.nordicBackgroundImage.enabled
            is Theme.Parchment -> settingsState.value.appearance.parchmentBackgroundImage.enabled
            is Theme.Wasteland -> settingsState.value.appearance.wastelandBackgroundImage.enabled
            is Theme.Minimal -> false
        }

        // Minimal has no image settings of its own, so the else branch falls back to the Nordic
        // overlay alpha.
        val currentOverlayAlphaSetting = when (theme) {
            is Theme.Nordic -> settingsState.value.appearance.nordicBackgroundImage.overlayAlpha
            is Theme.Parchment -> settingsState.value.appearance.parchmentBackgroundImage.overlayAlpha
            is Theme.Wasteland -> settingsState.value.appearance.wastelandBackgroundImage.overlayAlpha
            else -> settingsState.value.appearance.nordicBackgroundImage.overlayAlpha
        }

        // Only Nordic stores per-background positions, keyed by the selected background; a missing
        // entry and every other theme give 0f.
        val activePos = if (theme is Theme.Nordic) {
            settingsState.value.appearance.nordicBackgroundPositions[settingsState.value.appearance.nordicBackground] ?: 0f
        } else 0f

        // The phosphor glow and its tint are set only for Wasteland, while the CRT scanline, grain
        // and static values are passed for every theme.
        ThemeBackdrop(
            theme = theme,
            backgroundEnabled = currentImageSetting,
            overlayAlpha = currentOverlayAlphaSetting,
            assetPath = params.backgroundOverride,
            solidColor = params.effectiveSolidBackground,
            radialPhosphor = if (theme is Theme.Wasteland) params.wastelandBright else null,
            radialTint = if (theme is Theme.Wasteland) settingsState.value.appearance.wastelandPhosphor.tint else 0f,
            verticalBias = activePos,
            vignetteColor = params.canvasScanlineColor,
            scanlineIntensity = settingsState.value.appearance.wastelandCrt.scanlines.intensity,
            scanlineDarkThickness = settingsState.value.appearance.wastelandCrt.scanlines.darkThickness,
            scanlineBrightThickness = settingsState.value.appearance.wastelandCrt.scanlines.brightThickness,
            grainColor = params.noiseColor,
            grainIntensity = settingsState.value.appearance.wastelandCrt.noise.intensity,
            grainDensity = settingsState.value.appearance.wastelandCrt.noise.density,
            grainRefreshHz = settingsState.value.appearance.wastelandCrt.noise.refreshHz,
            grainPixelSize = 4,
            staticTextureColor = params.staticColor,
            staticTextureIntensity = settingsState.value.appearance.wastelandCrt.staticTexture.intensity,
            surfaceContainerAlpha = params.scrimColor
        ) {
        // The holders themselves are passed rather than their values, so callbacks further down
        // write into the same state this function reads.
        QuestAppDrawerContent(
            drawerState = drawerState,
            screen = screen,
            activeTheme = theme,
            backdrop = params,
            settings = settingsState,
            scope = scope,
            repository = repository,
            selectedTab = selectedTab,
            homeScreen = configuredDefault,
            quests = quests,
            categories = categoriesState,
            recurringCategories = recurringCategoriesState,
            loading = loading,
            skippedFiles = skippedFiles,
            unknownCategories = unknownCategories,
            orderManifest = order,
            dayPlan = plan,
            todayLoaded = todayPrepared,
            preSelection = preSelected,
            carriedDueIds = carriedDueIds,
            overdueIds = overdueIds,
            whatsNewSince = whatsNewVersion
        )
    }
    }
}

/** reloadQuests updates the quest list and the skipped-file picture from one repository scan. */
suspend fun reloadQuests(
    repository: QuestRepository,
    quests: MutableState<List<Quest>>,
    skippedFiles: MutableState<List<String>>,
) {
    // Quests and skipped files come from one scan, so the two lists always match each other.
    val scan = repository.scanQuests()
    quests.value = scan.quests
    // Corrupt day files are not part of the quest scan and are added separately.
    skippedFiles.value = scan.skippedFiles + repository.corruptDayFiles()
}

/**
 * persist saves [quest], reloads the quest list and then navigates to the screen [then] picks.
 */
fun CoroutineScope.persist(
    repository: QuestRepository,
    quests: MutableState<List<Quest>>,
    screen: MutableState<Screen>,
    quest: Quest,
    then: (Quest) -> Screen,
) {
    // Save, reload and navigation run in order in one coroutine, so the screen changes only after
    // the save and the reload have both returned. The reload uses loadQuests, not scanQuests, so
    // skippedFiles is left as it was.
    launch {
        repository.save(quest)
        quests.value = repository.loadQuests()
        screen.value = then(quest)
    }
}

/** Persists a day plan, then navigates to the screen [then] picks. */
fun CoroutineScope.persistDayPlan(
    repository: QuestRepository,
    plan: MutableState<DayPlan?>,
    screen: MutableState<Screen>,
    next: DayPlan,
    then: () -> Screen = { Screen.Today },
) {
    // The plan state is set only after saveDayPlan returns, so the UI never shows a plan that was
    // not written.
    launch {
        repository.saveDayPlan(next)
        plan.value = next
        screen.value = then()
    }
}

/**
 * Updates the state right away and writes in the background without waiting. For key "work" and
 * order [a, b], the visible list changes before saveOrder runs.
 */
fun reorderOverview(
    scope: CoroutineScope,
    order: MutableState<OrderManifest>,
    repository: QuestRepository,
    categoryKey: String,
    newOrder: List<UUID>,
) {
    val updated = order.value.with(categoryKey, newOrder)
    order.value = updated
    scope.launch { repository.saveOrder(updated) }
}

/**
 * Settings change at once, before the write. The config written pairs the new settings with the
 * category lists as they are when the coroutine runs.
 */
fun CoroutineScope.persistSettings(
    settingsState: MutableState<UserSettings>,
    repository: QuestRepository,
    categoriesState: MutableState<List<Category>>,
    recurringCategoriesState: MutableState<List<Category>>,
    next: UserSettings,
) {
    settingsState.value = next
    launch {
        repository.saveConfig(
            UserConfig(categoriesState.value, recurringCategoriesState.value, next)
        )
    }
}

/**
 * Reloads quests, order and config from disk; a config that fails to load keeps the current
 * values. The day plan is cleared so the day view checks it again.
 */
suspend fun refreshFromDisk(
    repository: QuestRepository,
    quests: MutableState<List<Quest>>,
    skippedFiles: MutableState<List<String>>,
    order: MutableState<OrderManifest>,
    categoriesState: MutableState<List<Category>>,
    recurringCategoriesState: MutableState<List<Category>>,
    settingsState: MutableState<UserSettings>,
    plan: MutableState<DayPlan?>,
    todayLoaded: MutableState<Boolean>,
) {
    reloadQuests(repository, quests, skippedFiles)
    order.value = repository.loadOrder()
    // Only the config load is guarded; an exception from reloadQuests or loadOrder above still
    // ends the refresh.
    val loaded = try {
        repository.loadConfig()
    } catch (_: Exception) {
        null
    }
    // The three holders are replaced together or not at all, so categories and settings always
    // come from the same loaded config.
    loaded?.let {
        categoriesState.value = it.categories
        recurringCategoriesState.value = it.recurringCategories
        settingsState.value = it.settings
    }
    // Both the plan and the today-prepared flag are cleared, so nothing from the previous plan is
    // shown as current.
    plan.value = null
    todayLoaded.value = false
}

fun reloadAll(
    scope: CoroutineScope,
    repository: QuestRepository,
    quests: MutableState<List<Quest>>,
    skippedFiles: MutableState<List<String>>,
    order: MutableState<OrderManifest>,
    categoriesState: MutableState<List<Category>>,
    recurringCategoriesState: MutableState<List<Category>>,
    settingsState: MutableState<UserSettings>,
    plan: MutableState<DayPlan?>,
    todayLoaded: MutableState<Boolean>,
) {
    // A fire-and-forget wrapper that lets non-suspending callers run refreshFromDisk.
    scope.launch {
        refreshFromDisk(
            repository, quests, skippedFiles, order, categoriesState,
            recurringCategoriesState, settingsState, plan, todayLoaded,
        )
    }
}

/**
 * Writes first and updates state only if saveConfig returns; a throwing save leaves both category
 * holders unchanged, which categoryOp then answers with a refresh.
 */
suspend fun saveCategoryAxes(
    repository: QuestRepository,
    settingsState: MutableState<UserSettings>,
    categoriesState: MutableState<List<Category>>,
    recurringCategoriesState: MutableState<List<Category>>,
    nextCategories: List<Category>,
    nextRecurringCategories: List<Category>,
) {
    // The current settings are written with the new lists, so a category save does not overwrite
    // settings.
    repository.saveConfig(UserConfig(nextCategories, nextRecurringCategories, settingsState.value))
    categoriesState.value = nextCategories
    recurringCategoriesState.value = nextRecurringCategories
}

/**
 * categoryOp runs a category mutation; any failure rescans from disk so the screen does not
 * show a change that was not stored.
 */
fun CoroutineScope.categoryOp(
    repository: QuestRepository,
    quests: MutableState<List<Quest>>,
    skippedFiles: MutableState<List<String>>,
    order: MutableState<OrderManifest>,
    categoriesState: MutableState<List<Category>>,
    recurringCategoriesState: MutableState<List<Category>>,
    settingsState: MutableState<UserSettings>,
    plan: MutableState<DayPlan?>,
    todayLoaded: MutableState<Boolean>,
    block: suspend () -> Unit,
) {
    // Only an Exception thrown by block triggers the refresh; on success the state is whatever
    // block left.
    launch {
        try {
            block()
        } catch (_: Exception) {
            refreshFromDisk(
                repository, quests, skippedFiles, order, categoriesState,
                recurringCategoriesState, settingsState, plan, todayLoaded,
            )
        }
    }
}

/**
 * finishOnboarding persists what the first-run flow accumulated and leaves onboarding for the
 * configured default page. [reloadFromDisk] rebuilds the state from disk first.
 */
fun finishOnboarding(
    scope: CoroutineScope,
    repository: QuestRepository,
    quests: MutableState<List<Quest>>,
    skippedFiles: MutableState<List<String>>,
    order: MutableState<OrderManifest>,
    categoriesState: MutableState<List<Category>>,
    recurringCategoriesState: MutableState<List<Category>>,
    settingsState: MutableState<UserSettings>,
    plan: MutableState<DayPlan?>,
    todayLoaded: MutableState<Boolean>,
    screen: MutableState<Screen>,
    reloadFromDisk: Boolean,
) {
    // Refreshing first means the config saved next is the one just read from disk, not what
    // onboarding held in memory.
    scope.launch {
        if (reloadFromDisk) {
            refreshFromDisk(
                repository, quests, skippedFiles, order, categoriesState,
                recurringCategoriesState, settingsState, plan, todayLoaded,
            )
        }
        repository.saveConfig(
            UserConfig(
                categoriesState.value,
                recurringCategoriesState.value,
                settingsState.value,
            )
        )
        // The screen is chosen after the optional reload, so a default page read from disk decides
        // where onboarding leads.
        screen.value = peerFor(settingsState.value.defaultPage)
    }
}

/**
 * Maps the configured start page to a screen: Overview opens List and DayView opens Today.
 */
private fun peerFor(page: DefaultPage): Screen = when (page) {
    DefaultPage.Overview -> Screen.List
    DefaultPage.DayView -> Screen.Today
}

/**
 * Builds the day view's suggested selection as the union of four sources, each enabled by its own
 * setting.
 */
private fun computePreSelection(
    quests: List<Quest>,
    settings: UserSettings,
    mostRecentPlan: DayPlan?,
    today: LocalDate,
): Set<UUID> {
    // Plan entries are looked up by id, so entries whose quest no longer exists are dropped by
    // mapNotNull.
    val questById = quests.associateBy { it.id }
    val fromLastDay = if (settings.preSelectUnfinishedFromLastDay && mostRecentPlan != null) {
        // Requires status ACTIVE, which is stricter than the not-terminal checks below. Plan
        // entries A (active, one-off), B (done) and C (deleted) give only A.
        mostRecentPlan.quests.mapNotNull { questById[it.id] }.filter { !it.recurring && it.status == QuestStatus.ACTIVE }.map { it.id }
    } else {
        emptyList()
    }
    val recurring = if (settings.preSelectRecurring) {
        // Recurring quests count only when due on today's date.
        quests.filter { it.recurring && !it.status.isTerminal && it.isDueOn(today) }.map { it.id }
    } else {
        emptyList()
    }
    val dueToday = if (settings.preSelectDueToday) {
        quests.filter { !it.recurring && !it.status.isTerminal && it.isDueOn(today) }.map { it.id }
    } else {
        emptyList()
    }
    val carryOverdue = if (settings.carryOverdue) {
        overdueQuestIds(quests, today)
    } else {
        emptySet()
    }
    // Converting to a set removes duplicates, so a quest that is both due today and overdue
    // appears once.
    return (fromLastDay + recurring + dueToday).toSet() + carryOverdue
}

/** Non-recurrent quests sitting open past their deadline — the carry-overdue candidates. */
private fun overdueQuestIds(quests: List<Quest>, today: LocalDate): Set<UUID> =
    quests
        .filter { !it.recurring }
        .filter { !it.status.isTerminal }
        .filter { it.isOverdueAsOf(today) }
        .map { it.id }
        .toSet()
