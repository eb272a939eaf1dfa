/*
 * Shows today's day plan as a grouped list with tick boxes, and turns taps into new plan and quest
 * copies that it hands to onUpdateDayPlan and onUpdateQuest. DayViewScreen matches plan entries to
 * quests to build its display groups. It then shows either the normal list of DayRow and
 * DeletedRow rows, or, in sort mode, a flat working list of headers and rows that ReorderState
 * drags, which is written back through DayPlanReorder.apply on drop. A checkbox tap goes through
 * handleDayViewTick or handleDayViewUntick, which pick a mode from the recurring or non-recurring
 * settings. That mode either writes at once or opens a LogProgressDialog built from
 * TickDialogState. The three dialogs are driven by nullable state held in the screen, and each one
 * is closed before its writes run.
 */
package de.valrodex.questlog.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.InteractionMode
import de.valrodex.questlog.data.config.OnUntick
import de.valrodex.questlog.data.config.UserConfig
import de.valrodex.questlog.data.config.UserSettings
import de.valrodex.questlog.data.config.effectiveCategoryKey
import de.valrodex.questlog.data.day.DayPlan
import de.valrodex.questlog.data.day.DayPlanReorder
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.model.QuestStatus
import de.valrodex.questlog.data.model.eventsWith
import de.valrodex.questlog.data.model.withStatus
import de.valrodex.questlog.ui.components.ReorderState
import de.valrodex.questlog.ui.components.ThemeButton
import de.valrodex.questlog.ui.components.ThemeCheckbox
import de.valrodex.questlog.ui.components.ThemeDropdownMenu
import de.valrodex.questlog.ui.components.ThemeDropdownMenuItem
import de.valrodex.questlog.ui.components.ThemeOutlinedButton
import de.valrodex.questlog.ui.components.ThemeSectionHeader
import de.valrodex.questlog.ui.components.rememberReorderState
import de.valrodex.questlog.ui.components.reorderHandle
import de.valrodex.questlog.ui.theme.CheckboxShape
import de.valrodex.questlog.ui.theme.LocalActiveTheme
import de.valrodex.questlog.ui.theme.QuestLogTheme
import de.valrodex.questlog.ui.theme.get
import de.valrodex.questlog.ui.theme.themedRowBaseFill
import de.valrodex.questlog.ui.theme.themedRowFill
import de.valrodex.questlog.ui.theme.toShape
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.UUID

/** Event note written when a row is ticked with an entry; also matched when unticking. */
const val DAY_VIEW_AUTO_TICK_PREFILL = "Marked as done for today"

/** Event note appended when a row is unticked with [OnUntick.APPEND_UNTICK]. */
const val DAY_VIEW_AUTO_UNTICK_NOTE = "Unticked for today"

/** Returns a copy of this plan with [done] set on the quest with [id]. */
private fun DayPlan.setDone(id: UUID, done: Boolean): DayPlan =
    copy(quests = quests.map { if (it.id == id) it.copy(done = done) else it })

/** Returns a copy of this plan with the quest [id] dropped from today. */
private fun DayPlan.removeFromPlan(id: UUID): DayPlan =
    copy(quests = quests.filter { it.id != id })

// ── Composable ─────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DayViewScreen(
    quests: List<Quest>,
    categories: List<Category>,
    recurringCategories: List<Category> = emptyList(),
    settings: UserSettings,
    dayPlan: DayPlan?,
    loaded: Boolean,
    onOpenDrawer: () -> Unit,
    onSwitchToOverview: () -> Unit,
    onOpenEditPlan: () -> Unit,
    onOpenAddQuests: () -> Unit,
    onOpenNewQuest: () -> Unit,
    onOpenQuest: (Quest) -> Unit,
    onUpdateDayPlan: (DayPlan) -> Unit,
    onUpdateQuest: (Quest) -> Unit,
) {
    // "Today" is captured once per composition.
    val today = remember { LocalDate.now() }

    // While non-null, this shows the tick prompt. It holds the plan as it was when the row was
    // tapped, so confirming marks the row done on that snapshot, not on the current dayPlan.
    var tickDialog by remember { mutableStateOf<TickDialogState?>(null) }
    // Quest whose plain "Log progress" dialog, opened from the row menu, is showing. That dialog
    // only adds a note event.
    var logProgressFor by remember { mutableStateOf<Quest?>(null) }
    // State for the dialog behind the check-circle button. Unlike the tick prompt, confirming it
    // never changes the plan's done mark.
    var quickLogFor by remember { mutableStateOf<QuickLogState?>(null) }

    // Plan rows grouped for display: non-recurring quests by their category, recurring
    // quests by their effective recurring group (unresolved ones under a trailing
    // "Recurring" group), and rows of deleted quests in a trailing "Deleted" group.
    // Empty groups are left out.
    val groups = remember(quests, categories, recurringCategories, dayPlan) {
        // With no plan there are no groups. The body shows NoPlanState in that case, so this empty
        // list is never drawn as rows.
        if (dayPlan == null) {
            emptyList<Pair<Category, List<RowItem>>>()
        } else {
            // The config is built only so that effectiveCategoryKey can resolve the group key of
            // recurring quests.
            val config = UserConfig(categories, recurringCategories)
            val questsById = quests.associateBy { it.id }
            // Each plan entry becomes a live row when its quest exists, or a deleted row when the
            // plan kept a title. Otherwise it is dropped entirely. The entries' plan order carries
            // through filter and groupBy into every group.
            val rowItems = dayPlan.quests.mapNotNull { pq ->
                val quest = questsById[pq.id]
                when {
                    quest != null -> RowItem.Live(quest, pq.done)
                    pq.title != null -> RowItem.Deleted(pq.id, pq.title, pq.done)
                    else -> null
                }
            }
            // Only live rows are split by category. Deleted rows go to their own group at the end.
            val live = rowItems.filterIsInstance<RowItem.Live>()
            val nonRecurring = live.filter { !it.quest.recurring }
            val byCategory = nonRecurring.groupBy { it.quest.category }
            // Groups follow the order of the categories list, not plan order. A non-recurring
            // quest whose category key matches no entry in categories gets no group and is not
            // shown. For example, a quest in category "work" with categories [home] yields no row.
            val definedCategoryGroups = categories.mapNotNull { c ->
                byCategory[c.key]?.takeIf { it.isNotEmpty() }?.let { rows ->
                    c to rows.map<RowItem.Live, RowItem> { it }
                }
            }
            val recurring = live.filter { it.quest.recurring }
            // The true argument asks for the recurring key. A null key collects the recurring
            // quests whose group does not resolve, and these become the trailing "Recurring"
            // group.
            val byRecurringGroup = recurring.groupBy {
                config.effectiveCategoryKey(it.quest.category, true)
            }
            // The "recurring:" prefix keeps these header keys apart from plain category keys.
            // Those keys end up in the LazyColumn item keys and in the sort entry keys, which must
            // not clash.
            var definedRecurringGroups = recurringCategories.mapNotNull { c ->
                byRecurringGroup[c.key]?.takeIf { it.isNotEmpty() }?.let { rows ->
                    Category("recurring:${c.key}", c.displayName) to rows.map<RowItem.Live, RowItem> { it }
                }
            }
            val otherRecurring = byRecurringGroup[null] ?: emptyList()
            if (otherRecurring.isNotEmpty()) {
                // The unresolved recurring rows are appended after every defined recurring group.
                definedRecurringGroups = definedRecurringGroups +
                    (Category("recurring:__other__", "Recurring") to otherRecurring.map<RowItem.Live, RowItem> { it })
            }
            // The final order is category groups, then recurring groups, then the deleted group.
            var result = definedCategoryGroups + definedRecurringGroups
            val deletedRows = rowItems.filterIsInstance<RowItem.Deleted>()
            if (deletedRows.isNotEmpty()) {
                // The deleted group uses its own fixed key, so its header key stays distinct from
                // the others.
                result = result + (Category("__deleted__", "Deleted") to deletedRows.map<RowItem.Deleted, RowItem> { it })
            }
            result
        }
    }

    // Sorting only makes sense when some group has at least two rows.
    val sortable = groups.any { (_, rows) -> rows.size >= 2 }

    // Whether the drag-to-sort layout is showing instead of the normal list.
    var sortMode by remember { mutableStateOf(false) }
    // Sort mode is switched off during composition once no group has two rows, for example after a
    // removal leaves every group with a single row. The toolbar toggle disappears at the same
    // time.
    if (sortMode && !sortable) sortMode = false
    // Working sort layout of headers and rows, rebuilt whenever sort mode or the
    // groups change and mutated in place by drags.
    val working = remember { mutableStateListOf<DaySortEntry>() }
    // Keyed on groups as well as sortMode, so a plan change during sorting rebuilds the working
    // list from fresh groups. Each drop writes a new plan, so this includes the plan written after
    // every drop. When sort mode ends, working is left as it is but is no longer shown.
    LaunchedEffect(sortMode, groups) {
        if (sortMode) {
            working.clear()
            groups.forEach { (cat, rows) ->
                working.add(DaySortEntry.Header(cat))
                for (row in rows) {
                    // Every row carries the key of the header above it as groupKey, and onMove
                    // compares rows by that key.
                    working.add(DaySortEntry.Row(cat.key, row))
                }
            }
        }
    }
    // The remembered onDragEnd reads these holders, so it always sees the latest plan and callback
    // without being rebuilt.
    val planState = rememberUpdatedState(dayPlan)
    val updateDayPlanState = rememberUpdatedState(onUpdateDayPlan)
    // A row may only move onto another row of its own group.
    val onMove: (Int, Int) -> Boolean = move@{ from, to ->
        val a = working.getOrNull(from) as? DaySortEntry.Row ?: return@move false
        // b is null when to is out of range, and a header is not a Row, so both are rejected and
        // rows cannot cross a header. With [H(a), R(a,1), R(a,2), H(b), R(b,3)], moving 1→2 is
        // accepted, 2→3 hits a header and is rejected, and 2→4 is in group b and is rejected.
        val b = working.getOrNull(to)
        if (b is DaySortEntry.Row && b.groupKey == a.groupKey) {
            // Removing first and then inserting at to swaps adjacent entries. For example, [x, y]
            // with 0→1 becomes [y] and then [y, x].
            working.add(to, working.removeAt(from))
            // Reports that the move was applied to working. False leaves the list unchanged.
            true
        } else {
            false
        }
    }
    // On drop, the plan is rewritten in the order of the working rows.
    val onDragEnd: () -> Unit = remember(planState, updateDayPlanState) {
        {
            // If the plan has become null by the time of the drop, nothing is written.
            planState.value?.let { p ->
                val order = working.filterIsInstance<DaySortEntry.Row>().map { it.item.id }
                // The order covers every row across all groups in display order, deleted rows
                // included, flattened to ids.
                updateDayPlanState.value(DayPlanReorder.apply(p, order))
            }
        }
    }
    val reorder = rememberReorderState(onMove = onMove, onDrop = onDragEnd)

    // The top bar, bottom bar and body all check loaded and dayPlan, so actions that need a plan
    // never appear without one.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(today.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL))) },
                navigationIcon = {
                    IconButton(onClick = onOpenDrawer) {
                        Icon(Icons.Default.Menu, contentDescription = "Open drawer")
                    }
                },
                actions = {
                    if (loaded && dayPlan != null) {
                        // The sort toggle exists only when some group can be reordered. Its icon
                        // shows Check while sorting and Edit otherwise.
                        if (sortable) {
                            IconButton(onClick = { sortMode = !sortMode }) {
                                Icon(
                                    imageVector = if (sortMode) Icons.Default.Check else Icons.Default.Edit,
                                    contentDescription = if (sortMode) "Done sorting" else "Sort",
                                )
                            }
                        }
                        // Edit plan is hidden while sorting, and the bottom bar is hidden too, so
                        // plan-changing navigation is unavailable mid-sort.
                        if (!sortMode) {
                            IconButton(onClick = onOpenEditPlan) {
                                Icon(Icons.Default.DateRange, contentDescription = "Edit plan")
                            }
                        }
                    }
                    IconButton(onClick = onSwitchToOverview) {
                        Icon(Icons.Default.Home, contentDescription = "Overview")
                    }
                },
            )
        },
        bottomBar = {
            if (loaded && dayPlan != null && !sortMode) {
                // Shown only with a loaded plan outside sort mode. The navigation bar insets are
                // applied before the inner padding, so the buttons sit above the system bar.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(WindowInsets.navigationBars.asPaddingValues())
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Both buttons have weight 1f, so they split the row into equal halves.
                    ThemeOutlinedButton(onClick = onOpenAddQuests, modifier = Modifier.weight(1f)) {
                        Text("⌄ Add quests")
                    }
                    ThemeButton(onClick = onOpenNewQuest, modifier = Modifier.weight(1f)) {
                        Text("+ Quest")
                    }
                }
            }
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The order of checks matters. The spinner wins while loading whatever dayPlan is, and
            // a null plan is checked before groups. groups can be empty for a non-null plan whose
            // entries all resolve to nothing.
            when {
                !loaded -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                dayPlan == null -> NoPlanState(
                    onOpenEditPlan = onOpenEditPlan,
                    modifier = Modifier.align(Alignment.Center),
                )
                groups.isEmpty() -> EmptyPlanState(modifier = Modifier.align(Alignment.Center))
                sortMode -> {
                    // The list state comes from ReorderState so that drags can follow item
                    // positions. User scrolling is turned off during a drag so the list does not
                    // move under the finger.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = reorder.listState,
                        userScrollEnabled = !reorder.isDragging,
                    ) {
                        // Keys come from entry.key, so headers and rows keep their identity as
                        // drags shift them. The index is passed on so each row's handle knows its
                        // current position.
                        itemsIndexed(working, key = { _, entry -> entry.key }) { index, entry ->
                            when (entry) {
                                is DaySortEntry.Header -> CategoryHeader(entry.category.displayName)
                                is DaySortEntry.Row -> DaySortRow(entry.item, reorder, index)
                            }
                            if (showDayViewDividers(settings)) HorizontalDivider()
                        }
                    }
                }
                else -> {
                    // The checkbox shape is resolved once here and passed to every row.
                    val tickShape = dayViewTickShape(settings)
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        for ((category, rows) in groups) {
                            // The "h:" and "r:" prefixes keep header and row keys apart. Row keys
                            // use the plan id, so each id must appear only once in the plan.
                            item(key = "h:${category.key}") {
                                CategoryHeader(category.displayName)
                                if (showDayViewDividers(settings)) HorizontalDivider()
                            }
                            // The menu's Mark done and Mark not done entries only flip the plan
                            // flag through setDone. They bypass the tick modes and never write
                            // events, unlike the checkbox.
                            items(rows, key = { "r:${it.id}" }) { row ->
                                when (row) {
                                    is RowItem.Live -> DayRow(
                                        live = row,
                                        onTickToggle = {
                                            if (row.done) {
                                                // Whether a tap ticks or unticks depends on the
                                                // plan's done flag, not the quest's status.
                                                handleDayViewUntick(row, dayPlan, settings, onUpdateDayPlan, onUpdateQuest)
                                            } else {
                                                // The dialog setter is passed so that PROMPT mode
                                                // can open tickDialog. The other modes write through
                                                // the two update callbacks straight away.
                                                handleDayViewTick(
                                                    row,
                                                    dayPlan,
                                                    settings,
                                                    { tickDialog = it },
                                                    onUpdateDayPlan,
                                                    onUpdateQuest,
                                                )
                                            }
                                        },
                                        onOpen = { onOpenQuest(row.quest) },
                                        onQuickLog = { quickLogFor = buildQuickLogState(row.quest) },
                                        onMarkDone = { onUpdateDayPlan(dayPlan.setDone(row.quest.id, true)) },
                                        onMarkNotDone = { onUpdateDayPlan(dayPlan.setDone(row.quest.id, false)) },
                                        onLogProgress = { logProgressFor = row.quest },
                                        onRemove = { onUpdateDayPlan(dayPlan.removeFromPlan(row.quest.id)) },
                                        tickShape = tickShape,
                                    )
                                    is RowItem.Deleted -> DeletedRow(
                                        deleted = row,
                                        onTickToggle = { onUpdateDayPlan(dayPlan.setDone(row.id, !row.done)) },
                                        onRemove = { onUpdateDayPlan(dayPlan.removeFromPlan(row.id)) },
                                        tickShape = tickShape,
                                    )
                                }
                                // Dividers follow the per-theme appearance setting, after every
                                // row as after every header.
                                if (showDayViewDividers(settings)) HorizontalDivider()
                            }
                        }
                    }
                }
            }
        }
    }

    // On confirm, the dialog closes first, then the snapshot plan is marked done, then any
    // objective and completion changes follow. Completion is honoured only when its checkbox was
    // shown. The quest is written only when the result is a different object from the original.
    tickDialog?.let { state ->
        LogProgressDialog(
            title = "Mark \"${state.quest.title}\" as done for today",
            prefill = state.prefill,
            openObjectiveTexts = state.openObjectiveTexts,
            showCompleteCheckbox = state.showCompleteCheckbox,
            completeCheckboxDefault = state.completeCheckboxDefault,
            showHistoryCheckbox = true,
            historyEntryDefault = state.historyEntryDefault,
            onConfirm = { note, checkedObjectives, complete, addHistory ->
                tickDialog = null
                onUpdateDayPlan(state.plan.setDone(state.quest.id, true))
                var updated = applyTickMutations(
                    state.quest,
                    state.openObjectiveOriginalIndices,
                    checkedObjectives,
                    complete && state.showCompleteCheckbox,
                )
                if (addHistory) {
                    // The note is added only when the history box stays checked. The untick
                    // handler reverses events only in AUTO_WITH_ENTRY mode, so a note written here
                    // in PROMPT mode stays when the row is unticked.
                    updated = updated.copy(events = updated.eventsWith(note))
                }
                if (updated !== state.quest) onUpdateQuest(updated)
            },
            onDismiss = { tickDialog = null },
        )
    }

    // The plain log dialog offers no objectives and no history choice. Its note is always added as
    // an event, and the plan is left untouched.
    logProgressFor?.let { quest ->
        LogProgressDialog(
            title = "Log progress",
            prefill = "",
            showHistoryCheckbox = false,
            onConfirm = { note, _, _, _ ->
                logProgressFor = null
                onUpdateQuest(quest.copy(events = quest.eventsWith(note)))
            },
            onDismiss = { logProgressFor = null },
        )
    }

    // The quick-log dialog works like the tick prompt but never marks the plan. Completion starts
    // unchecked and history starts checked.
    quickLogFor?.let { state ->
        LogProgressDialog(
            title = "Log progress",
            prefill = "",
            openObjectiveTexts = state.openObjectiveTexts,
            showCompleteCheckbox = state.showCompleteCheckbox,
            completeCheckboxDefault = false,
            showHistoryCheckbox = true,
            historyEntryDefault = true,
            onConfirm = { note, checkedObjectives, complete, addHistory ->
                quickLogFor = null
                var updated = applyTickMutations(
                    state.quest,
                    state.openObjectiveOriginalIndices,
                    checkedObjectives,
                    complete && state.showCompleteCheckbox,
                )
                if (addHistory) {
                    // Without the history box, only objective or completion changes reach the
                    // quest. If there are none, nothing is written.
                    updated = updated.copy(events = updated.eventsWith(note))
                }
                if (updated !== state.quest) onUpdateQuest(updated)
            },
            onDismiss = { quickLogFor = null },
        )
    }
}

/** Open objectives of a non-recurring quest, with completion offered for active ones. */
private fun buildQuickLogState(quest: Quest): QuickLogState {
    // Terminal status only controls whether completion is offered. Open objectives are listed
    // either way.
    val terminal = quest.status.isTerminal
    // Recurring quests offer no objectives, so the dialog gets empty lists for them.
    val openObjectives = if (!quest.recurring) {
        quest.objectives.withIndex().filter { !it.value.done }
    } else {
        emptyList()
    }
    // The arguments are, by position, the quest, the open texts, their original indices, and
    // whether completion is offered. Texts and indices line up, so objectives [A done, B open, C
    // open] give texts [B, C] and indices [1, 2].
    return QuickLogState(
        quest,
        openObjectives.map { it.value.text },
        openObjectives.map { it.index },
        !quest.recurring && !terminal,
    )
}

/**
 * Marks the objectives picked in the dialog (indices into the open objectives) as done
 * and optionally completes the quest. Returns [quest] itself when nothing changes.
 */
private fun applyTickMutations(
    quest: Quest,
    openObjectiveOriginalIndices: List<Int>,
    checkedObjectives: Set<Int>,
    completeQuest: Boolean,
): Quest {
    // Returning the same instance lets callers skip the write with their !== check.
    if (checkedObjectives.isEmpty() && !completeQuest) return quest
    // Dialog positions are mapped back to indices in quest.objectives, so they must lie within the
    // open list. With indices [1, 2], checked {1} maps to {2}, which marks C done.
    val originalIndices = checkedObjectives.map { openObjectiveOriginalIndices[it] }.toSet()
    // This is empty when the user only ticked completion, and then the objectives list is kept as
    // it is.
    val objectives = if (originalIndices.isEmpty()) {
        quest.objectives
    } else {
        quest.objectives.mapIndexed { index, objective ->
            if (index in originalIndices) objective.copy(done = true) else objective
        }
    }
    // The quest is copied only when the objectives list was replaced. Otherwise the original
    // instance carries on.
    val updated = if (objectives === quest.objectives) quest else quest.copy(objectives = objectives)
    // The status change is applied last, on top of any objective changes.
    return if (completeQuest) updated.withStatus(QuestStatus.COMPLETED) else updated
}

/**
 * A sort-mode row that shows just a title and a drag handle. It serves both live and deleted rows.
 */
@Composable
private fun DaySortRow(
    item: RowItem,
    reorder: ReorderState,
    index: Int,
    modifier: Modifier = Modifier,
) {
    val title = when (item) {
        is RowItem.Live -> item.quest.title
        is RowItem.Deleted -> item.title
    }
    // Wrapping the index means the handle reads the row's current position as entries shift during
    // a drag.
    val currentIndex = rememberUpdatedState(index)
    // With no themed fill, no background is drawn, unlike dayRowFill, which falls back to the
    // surface colour.
    val fill = themedRowFill()
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(if (fill != null) Modifier.background(fill) else Modifier)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = title, modifier = Modifier.weight(1f))
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = "Drag to reorder",
            modifier = Modifier.reorderHandle(reorder, currentIndex, item.id),
        )
    }
}

///////////////////////////////////////////////////////////////////////////
// Tick decisions — the branching that turns a checkbox tap into recorded events
///////////////////////////////////////////////////////////////////////////

private fun handleDayViewTick(
    row: RowItem.Live,
    plan: DayPlan,
    settings: UserSettings,
    openDialog: (TickDialogState) -> Unit,
    updatePlan: (DayPlan) -> Unit,
    updateQuest: (Quest) -> Unit,
) {
    // The mode comes from the recurring or the non-recurring settings, depending on the quest.
    // PROMPT writes nothing until the dialog is confirmed. For example, an active non-recurring
    // quest with AUTO_WITH_ENTRY and auto-complete on gets its plan mark and a COMPLETED status
    // carrying the prefill note. A recurring quest in the same mode gets the mark and the note,
    // but its status is unchanged.
    val quest = row.quest
    val terminal = quest.status.isTerminal
    val recurring = quest.recurring
    val mode = if (recurring) {
        settings.dayViewTick.recurring.mode
    } else {
        settings.dayViewTick.nonRecurring.mode
    }
    when (mode) {
        InteractionMode.PROMPT -> {
            openDialog(buildPromptState(row, plan, settings))
        }
        InteractionMode.AUTO_WITH_ENTRY -> {
            // The plan mark is always written before the quest update in both automatic modes.
            updatePlan(plan.setDone(quest.id, true))
            // Completion on tick only applies to active non-recurring quests.
            val next = if (!recurring && !terminal && settings.dayViewTick.nonRecurring.auto.complete) {
                quest.withStatus(QuestStatus.COMPLETED)
            } else {
                quest
            }
            // The event is added to next, so a completed quest carries both the status change and
            // the note in one write.
            updateQuest(next.copy(events = next.eventsWith(DAY_VIEW_AUTO_TICK_PREFILL)))
        }
        InteractionMode.AUTO_SILENT -> {
            updatePlan(plan.setDone(quest.id, true))
            // In silent mode, the quest is written only when it is being completed. Otherwise only
            // the plan changes.
            if (!recurring && !terminal && settings.dayViewTick.nonRecurring.auto.complete) {
                updateQuest(quest.withStatus(QuestStatus.COMPLETED))
            }
        }
    }
}

/**
 * The mode is read from the settings at untick time. Nothing records which mode the earlier tick
 * used.
 */
private fun handleDayViewUntick(
    row: RowItem.Live,
    plan: DayPlan,
    settings: UserSettings,
    updatePlan: (DayPlan) -> Unit,
    updateQuest: (Quest) -> Unit,
) {
    val quest = row.quest
    val recurring = quest.recurring
    val mode = if (recurring) {
        settings.dayViewTick.recurring.mode
    } else {
        settings.dayViewTick.nonRecurring.mode
    }
    // Undo the plan-level mark.
    updatePlan(plan.setDone(quest.id, false))
    // Only the "with entry" mode wrote an event that may need reversing.
    if (mode != InteractionMode.AUTO_WITH_ENTRY) return
    // Unticking behaviour is also chosen separately for recurring and non-recurring quests.
    val onUntick = if (recurring) {
        settings.dayViewTick.recurring.auto.onUntick
    } else {
        settings.dayViewTick.nonRecurring.auto.onUntick
    }
    when (onUntick) {
        OnUntick.LEAVE -> {
            // Nothing to do — the plan flag is all we tracked.
        }
        OnUntick.REMOVE_MATCHING -> {
            // Drop the most recent auto-tick event recorded on today's local date.
            val today = LocalDate.now()
            val zone = ZoneId.systemDefault()
            // indexOfLast removes only the newest match, so two auto-ticks on the same day need
            // two unticks to clear both. The event time is converted to a date in the system zone
            // and compared with the date at the moment of unticking.
            val idx = quest.events.indexOfLast { ev ->
                ev.note == DAY_VIEW_AUTO_TICK_PREFILL &&
                    ev.at.atZone(zone).toLocalDate() == today
            }
            if (idx >= 0) {
                // Removal works on a new mutable copy, so the quest's existing events list is not
                // changed in place.
                val newEvents = quest.events.toMutableList().apply { removeAt(idx) }
                updateQuest(quest.copy(events = newEvents))
            }
        }
        // The tick event is kept and a second, untick note is added after it.
        OnUntick.APPEND_UNTICK -> {
            updateQuest(quest.copy(events = quest.eventsWith(DAY_VIEW_AUTO_UNTICK_NOTE)))
        }
    }
}

/**
 * Builds the tick prompt from the quest and the plan snapshot. The prefill text is the same note
 * that REMOVE_MATCHING looks for.
 */
private fun buildPromptState(row: RowItem.Live, plan: DayPlan, settings: UserSettings): TickDialogState {
    val quest = row.quest
    val terminal = quest.status.isTerminal
    // Recurring or terminal quests get no completion checkbox.
    val canComplete = !quest.recurring && !terminal
    val openObjectives = if (!quest.recurring) {
        quest.objectives.withIndex().filter { !it.value.done }
    } else {
        emptyList()
    }
    // The history default is read from the settings for the quest's kind.
    val historyDefault = if (quest.recurring) {
        settings.dayViewTick.recurring.prompt.historyDefault
    } else {
        settings.dayViewTick.nonRecurring.prompt.historyDefault
    }
    // Completion defaults come only from the non-recurring settings and are gated by canComplete.
    // A recurring quest therefore always starts with completion off, whatever that setting says.
    val completeDefault = canComplete && settings.dayViewTick.nonRecurring.prompt.completeDefault
    return TickDialogState(
        quest = quest,
        plan = plan,
        prefill = DAY_VIEW_AUTO_TICK_PREFILL,
        openObjectiveTexts = openObjectives.map { it.value.text },
        openObjectiveOriginalIndices = openObjectives.map { it.index },
        showCompleteCheckbox = canComplete,
        completeCheckboxDefault = completeDefault,
        historyEntryDefault = historyDefault,
    )
}

@Composable
fun showDayViewDividers(settings: UserSettings): Boolean {
    // The divider choice is kept per theme and looked up for the theme currently provided through
    // LocalActiveTheme.
    val theme = LocalActiveTheme.current
    return settings.appearance.dayViewDividers.get(theme)
}

@Composable
private fun dayViewTickShape(settings: UserSettings): CheckboxShape {
    // The checkbox style is also kept per theme. Its dayViewTick entry is turned into the shape
    // used by the tick boxes.
    val theme = LocalActiveTheme.current
    return settings.appearance.checkboxStyles.get(theme).dayViewTick.toShape()
}

/**
 * Headers use the base fill and fall back to the surface colour when the theme supplies none.
 */
@Composable
private fun dayHeaderFill(): androidx.compose.ui.graphics.Color =
    themedRowBaseFill() ?: MaterialTheme.colorScheme.surface

/**
 * Rows use the row fill, with the same fallback to the surface colour.
 */
@Composable
private fun dayRowFill(): androidx.compose.ui.graphics.Color =
    themedRowFill() ?: MaterialTheme.colorScheme.surface

///////////////////////////////////////////////////////////////////////////
// Extracted composables — Day View
///////////////////////////////////////////////////////////////////////////

@Composable
private fun CategoryHeader(title: String) {
    // The background is applied before the padding, so the fill covers the padded area too.
    ThemeSectionHeader(
        title,
        Modifier
            .fillMaxWidth()
            .background(dayHeaderFill())
            .padding(horizontal = 16.dp, vertical = 12.dp),
    )
}

/** A live plan row: checkbox, title (tap opens the quest, long-press the menu), quick log and menu. */
@Composable
private fun DayRow(
    live: RowItem.Live,
    onTickToggle: () -> Unit,
    onOpen: () -> Unit,
    onQuickLog: () -> Unit,
    onMarkDone: () -> Unit,
    onMarkNotDone: () -> Unit,
    onLogProgress: () -> Unit,
    onRemove: () -> Unit,
    tickShape: CheckboxShape,
) {
    val quest = live.quest
    val done = live.done
    // Each row keeps its own menu state, which resets when the row leaves composition.
    var menuExpanded by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().background(dayRowFill()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The new checked value is ignored, and onTickToggle decides from the current done flag.
        ThemeCheckbox(checked = done, onCheckedChange = { onTickToggle() }, shape = tickShape)
        // A long press on the title opens the same menu as the More button. A plain tap opens the
        // quest.
        Box(
            modifier = Modifier
                .weight(1f)
                .combinedClickable(onLongClick = { menuExpanded = true }, onClick = onOpen)
                .padding(horizontal = 4.dp, vertical = 12.dp),
        ) {
            // Done rows are struck through and dimmed.
            Text(
                text = quest.title,
                color = if (done) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge.copy(
                    textDecoration = if (done) TextDecoration.LineThrough else null,
                ),
            )
        }
        // Opens the quick-log dialog without touching the plan's done mark.
        IconButton(onClick = onQuickLog) {
            Icon(Icons.Default.CheckCircle, contentDescription = "Log progress")
        }
        Box {
            IconButton(onClick = { menuExpanded = true }) {
                Icon(Icons.Default.MoreVert, contentDescription = "More")
            }
            // The first entry switches between Mark done and Mark not done according to done.
            // Every entry closes the menu before running its callback.
            ThemeDropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                if (done) {
                    ThemeDropdownMenuItem(
                        text = { Text("Mark not done") },
                        onClick = {
                            menuExpanded = false
                            onMarkNotDone()
                        },
                    )
                } else {
                    ThemeDropdownMenuItem(
                        text = { Text("Mark done") },
                        onClick = {
                            menuExpanded = false
                            onMarkDone()
                        },
                    )
                }
                ThemeDropdownMenuItem(
                    text = { Text("Log progress") },
                    onClick = {
                        menuExpanded = false
                        onLogProgress()
                    },
                )
                ThemeDropdownMenuItem(
                    text = { Text("Remove from today") },
                    onClick = {
                        menuExpanded = false
                        onRemove()
                    },
                )
            }
        }
        // Keeps trailing space after the menu button.
        Spacer(Modifier.size(8.dp))
    }
}

/** A plan row whose quest has been deleted: only its done mark and removal remain. */
@Composable
private fun DeletedRow(
    deleted: RowItem.Deleted,
    onTickToggle: () -> Unit,
    onRemove: () -> Unit,
    tickShape: CheckboxShape,
) {
    // A deleted row has no quest behind it, so ticking only flips the plan flag and no tick mode
    // applies.
    val done = deleted.done
    var menuExpanded by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().background(dayRowFill()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ThemeCheckbox(checked = done, onCheckedChange = { onTickToggle() }, shape = tickShape)
        // The plain click does nothing. Only the long press has an effect, opening the menu.
        Box(
            modifier = Modifier
                .weight(1f)
                .combinedClickable(onLongClick = { menuExpanded = true }, onClick = {})
                .padding(horizontal = 4.dp, vertical = 12.dp),
        ) {
            Text(
                text = "${deleted.title} (deleted)",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge.copy(
                    textDecoration = if (done) TextDecoration.LineThrough else null,
                ),
            )
        }
        Box {
            IconButton(onClick = { menuExpanded = true }) {
                Icon(Icons.Default.MoreVert, contentDescription = "More")
            }
            ThemeDropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                // This menu entry runs the same toggle as the checkbox, with a label that follows
                // done.
                ThemeDropdownMenuItem(
                    text = { Text(if (done) "Mark not done" else "Mark done") },
                    onClick = {
                        menuExpanded = false
                        onTickToggle()
                    },
                )
                // Removing drops the entry from today's plan. After that, the deleted group
                // vanishes once it has no rows left.
                ThemeDropdownMenuItem(
                    text = { Text("Remove from today") },
                    onClick = {
                        menuExpanded = false
                        onRemove()
                    },
                )
            }
        }
        Spacer(Modifier.size(8.dp))
    }
}

/** The empty state before any plan exists for today, with a button to create one. */
@Composable
private fun NoPlanState(
    onOpenEditPlan: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Shown only when loading has finished and there is still no plan for today.
    Column(
        modifier = modifier.padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = "No plan for today yet",
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = "Pick today's quests to get started.",
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        // This button runs the same callback as the toolbar's Edit plan action.
        ThemeButton(onClick = onOpenEditPlan) {
            Text("Edit Plan")
        }
    }
}

/** A plan that resolved to no rows. */
@Composable
private fun EmptyPlanState(modifier: Modifier = Modifier) {
    // Shown for a plan that exists but resolves to no display groups.
    Column(
        modifier = modifier.padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "Today's plan is empty",
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = "Use the bottom buttons to add quests.",
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
    }
}

///////////////////////////////////////////////////////////////////////////
// Previews
///////////////////////////////////////////////////////////////////////////

@Preview(showBackground = true, widthDp = 360, heightDp = 720)
@Composable
private fun DayViewPreview() {
    // With loaded true and a null dayPlan, the full screen renders its no-plan state.
    QuestLogTheme {
        DayViewScreen(
            quests = emptyList(),
            categories = emptyList(),
            settings = UserSettings(),
            dayPlan = null,
            loaded = true,
            onOpenDrawer = {},
            onSwitchToOverview = {},
            onOpenEditPlan = {},
            onOpenAddQuests = {},
            onOpenNewQuest = {},
            onOpenQuest = {},
            onUpdateDayPlan = {},
            onUpdateQuest = {},
        )
    }
}

@Preview(showBackground = true, widthDp = 360, heightDp = 720)
@Composable
private fun DayViewNoPlanPreview() {
    // Renders the no-plan state on its own, outside the screen.
    QuestLogTheme { NoPlanState(onOpenEditPlan = {}) }
}

@Preview(showBackground = true, widthDp = 360, heightDp = 720)
@Composable
private fun DayViewEmptyPlanPreview() {
    // Renders the empty-plan state on its own, outside the screen.
    QuestLogTheme { EmptyPlanState() }
}
