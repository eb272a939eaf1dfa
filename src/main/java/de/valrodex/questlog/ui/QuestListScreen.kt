package de.valrodex.questlog.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.TabIndicatorStyle
import de.valrodex.questlog.data.config.UserConfig
import de.valrodex.questlog.data.config.effectiveCategoryKey
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.model.QuestStatus
import de.valrodex.questlog.data.order.OrderManifest
import de.valrodex.questlog.data.order.OverviewOrder
import de.valrodex.questlog.ui.components.AdaptiveTabRow
import de.valrodex.questlog.ui.components.ChevronDirection
import de.valrodex.questlog.ui.components.NordicChevron
import de.valrodex.questlog.ui.components.ReorderState
import de.valrodex.questlog.ui.components.rememberReorderState
import de.valrodex.questlog.ui.components.reorderHandle
import de.valrodex.questlog.ui.components.ThemeFab
import de.valrodex.questlog.ui.theme.ThemeChrome
import de.valrodex.questlog.ui.theme.QuestLogTheme
import de.valrodex.questlog.ui.theme.LocalThemeChrome
import de.valrodex.questlog.ui.theme.themedRowFill

import java.time.Instant
import java.util.UUID

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuestListScreen(
    quests: List<Quest>,
    categories: List<Category>,
    recurringCategories: List<Category> = emptyList(),
    loading: Boolean,
    skippedFiles: List<String> = emptyList(),
    unknownCategories: List<UnknownCategory> = emptyList(),
    onCreateCategory: (recurring: Boolean, key: String) -> Unit = { _, _ -> },
    onMoveCategory: (recurring: Boolean, fromKey: String, toKey: String) -> Unit = { _, _, _ -> },
    tabIndex: Int,
    onSelectTab: (Int) -> Unit,
    onAdd: (categoryKey: String?, recurring: Boolean) -> Unit,
    onOpen: (Quest) -> Unit,
    onOpenToday: () -> Unit,
    onOpenDrawer: () -> Unit = {},
    // Saved ordering and persistence of a reordered list. Defaulted so callers
    // that don't care get an empty manifest and a no-op persist.
    manifest: OrderManifest = OrderManifest.EMPTY,
    onReorder: (tabKey: String, orderedIds: List<UUID>) -> Unit = { _, _ -> },
) {
    // Tab order is one-time categories, then recurring categories, then Completed, always last.
    val tabs = remember(categories, recurringCategories) {
        buildList<OverviewTab> {
            for (c in categories) add(OverviewTab.Cat(c.displayName, c.key, recurring = false))
            for (c in recurringCategories) add(OverviewTab.Cat(c.displayName, c.key, recurring = true))
            add(OverviewTab.Completed)
        }
    }
    // tabs always ends with Completed, so the range is never empty. With three tabs, tabIndex 7
    // becomes 2 (Completed) and -1 becomes 0. The index is positional, so adding or removing a
    // category shifts which tab a stored index points at.
    val safeIndex = tabIndex.coerceIn(0, tabs.size - 1)
    val tab = tabs[safeIndex]
    // The per-tab ordering key; null on the Completed tab, which is never
    // re-orderable.
    val orderKey = tab.orderKey
    // Keyed like tabs, so effectiveCategoryKey resolves against exactly the category lists that
    // produced the tabs.
    val questConfig = remember(categories, recurringCategories) {
        UserConfig(categories = categories, recurringCategories = recurringCategories)
    }
    // Completed tab: terminal quests, newest closed-at (or created-at) first.
    // Other tabs: open quests matching this tab's track (one-time vs recurring)
    // and category, in the saved order.
    val visibleQuests = remember(quests, safeIndex, tabs, manifest, questConfig) {
        if (tab is OverviewTab.Completed) {
            // Quests without closedAt sort by createdAt. The id tie-break keeps equal timestamps
            // in a stable order between recompositions.
            quests.filter { it.status.isTerminal }.sortedWith(
                compareByDescending<Quest> { it.closedAt ?: it.createdAt }.thenBy { it.id }
            )
        } else {
            val catTab = tab as OverviewTab.Cat
            // Matching uses the resolved key from effectiveCategoryKey, not the raw q.category. It
            // uses the same config the tabs were built from.
            val filtered = quests.filter { q ->
                !q.status.isTerminal &&
                    q.recurring == catTab.recurring &&
                    questConfig.effectiveCategoryKey(q.category, q.recurring) == catTab.categoryKey
            }
            OverviewOrder.apply(filtered, manifest.forTab(catTab.orderKey)) { it.id }
        }
    }
    // A tab is sortable when it has an ordering key and at least two quests.
    val sortable = orderKey != null && visibleQuests.size > 1
    // Not keyed by tab. The tab click handler resets it on every switch.
    var sortMode by remember { mutableStateOf(false) }
    // If sortability lapses while sorting, leave sort mode so a stale working
    // copy can never be persisted through onReorder.
    if (sortMode && !sortable) sortMode = false
    // Editable working copy: rows move it live and settling a drag persists it.
    // Re-seeded when sort mode is entered and whenever the visible list changes
    // while sorting.
    val working = remember { mutableStateListOf<Quest>() }
    // After onSettle persists an order, the new manifest recomputes visibleQuests, and this effect
    // re-seeds working from it. When sort mode ends, working keeps its contents; they are replaced
    // only when sorting starts again or visibleQuests changes while sorting.
    LaunchedEffect(sortMode, visibleQuests) {
        if (sortMode) {
            working.clear()
            working.addAll(visibleQuests)
        }
    }
    // rememberUpdatedState lets the reorder callbacks read the current tab key
    // and onReorder without their identities changing.
    val liveOrderKey by rememberUpdatedState(orderKey)
    // Held as state so a new onReorder from the caller reaches onSettle without recreating the
    // reorder state.
    val liveOnReorder by rememberUpdatedState(onReorder)
    val reorder = rememberReorderState(
        onMove = { from, to ->
            // Out-of-range indices are rejected.
            if (from !in working.indices || to !in working.indices) false
            else {
                // Remove first, then insert at the original target index. For [A,B,C,D,E] with
                // from=1 and to=3, removing B gives [A,C,D,E] and inserting at 3 gives
                // [A,C,D,B,E], so B lands at index 3. A target equal to the last index appends
                // after the removal, which is still in range.
                working.add(to, working.removeAt(from))
                true
            }
        },
        onDrop = {
            liveOrderKey?.let { key -> liveOnReorder(key, working.map { it.id }) }
        },
    )
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(if (sortMode) "Reorder" else "Quests")
                },
                navigationIcon = {
                    IconButton(onClick = onOpenDrawer) {
                        Icon(Icons.Default.Menu, contentDescription = null)
                    }
                },
                actions = {
                    if (sortable) {
                        // Done only leaves sort mode. Each order is persisted when a drag settles,
                        // not here.
                        TextButton(onClick = { sortMode = !sortMode }) {
                            Text(if (sortMode) "Done" else "Sort")
                        }
                    }
                    TextButton(onClick = onOpenToday) { Text("Today") }
                },
            )
        },
        // Hidden in sort mode: you can't add while reordering.
        floatingActionButton = {
            if (!sortMode) {
                // On the Completed tab the add action passes no category and the one-time track.
                ThemeFab(onClick = {
                    when (val t = tab) {
                        // Respects the tab's category and recurrence.
                        is OverviewTab.Cat -> onAdd(t.categoryKey, t.recurring)
                        is OverviewTab.Completed -> onAdd(null, false)
                    }
                }) { Icon(Icons.Default.Add, contentDescription = "Add Quest") }
            }
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            if (skippedFiles.isNotEmpty()) SkippedFilesBanner(skippedFiles)
            if (unknownCategories.isNotEmpty()) {
                UnknownCategoriesBanner(unknownCategories, categories, recurringCategories, onCreateCategory, onMoveCategory)
            }
            // Tab chrome follows the theme: the selected label may be marked
            // with arrows, brackets or vector chevrons.
            val chrome = LocalThemeChrome.current
            AdaptiveTabRow(selectedTabIndex = safeIndex) {
                tabs.forEachIndexed { i, t ->
                    Tab(
                        selected = i == safeIndex,
                        onClick = {
                            // Switching tabs leaves sort mode.
                            sortMode = false
                            onSelectTab(i)
                        },
                        text = {
                            TabLabel(
                                chrome = chrome,
                                text = labelOf(t),
                                selected = i == safeIndex,
                            )
                        },
                    )
                }
            }
            Box(modifier = Modifier.fillMaxSize()) {
                when {
                    // Loading takes precedence over the empty state and over sort mode.
                    loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    // sortable needs at least two quests, so sort mode is already off whenever
                    // this branch shows.
                    visibleQuests.isEmpty() -> EmptyState(
                        completed = tab is OverviewTab.Completed,
                        recurring = (tab as? OverviewTab.Cat)?.recurring == true,
                        categoryTitle = (tab as? OverviewTab.Cat)?.title,
                        modifier = Modifier.align(Alignment.Center),
                    )
                    // Sort mode swaps in reorderable rows (reorder handle, no
                    // open click or objective progress). While dragging, user
                    // scrolling is disabled so the edge auto-scroll owns
                    // movement.
                    sortMode -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = reorder.listState,
                        userScrollEnabled = !reorder.isDragging,
                    ) {
                        // Keys must be unique within the list. Duplicate quest ids make the lazy
                        // list throw.
                        itemsIndexed(working, key = { _, q -> q.id.toString() }) { index, q ->
                            SortableQuestRow(quest = q, reorder = reorder, index = index)
                        }
                    }
                    else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                        val completedTab = tab is OverviewTab.Completed
                        items(visibleQuests, key = { it.id.toString() }) { q ->
                            QuestRow(
                                quest = q,
                                // The Completed tab mixes categories, so each row names its own.
                                subtitle = if (completedTab) {
                                    // Looks the key up in the list for the quest's own track. When
                                    // no category matches, the subtitle is null and the row shows
                                    // only the status.
                                    val key = questConfig.effectiveCategoryKey(q.category, q.recurring)
                                    (if (q.recurring) questConfig.recurringCategories else questConfig.categories)
                                        .firstOrNull { it.key == key }?.displayName
                                } else {
                                    null
                                },
                                onClick = { onOpen(q) },
                            )
                        }
                    }
                }
            }
        }
    }
}

private fun labelOf(tab: OverviewTab): String = when (tab) {
    is OverviewTab.Cat -> tab.title
    is OverviewTab.Completed -> "Completed"
}

// Themes that set uppercaseHeaders render the tab text uppercased.
private fun themed(chrome: ThemeChrome, text: String): String =
    if (chrome.uppercaseHeaders) text.uppercase() else text

@Composable
private fun TabLabel(chrome: ThemeChrome, text: String, selected: Boolean) {
    // Uppercasing happens before decoration, so arrows and brackets wrap the transformed text.
    val display = themed(chrome, text)
    // Decoration applies only to the selected tab of a theme that enables it. All other labels are
    // plain.
    if (!(selected && chrome.selectedTabIndicator)) {
        Text(text = display)
        return
    }
    // A null override falls back to None, which renders the plain label.
    when (chrome.selectedTabIndicatorOverride ?: TabIndicatorStyle.None) {
        TabIndicatorStyle.None -> Text(text = display)
        TabIndicatorStyle.UnicodeArrow -> Text(text = "◀ $display ▶")
        TabIndicatorStyle.BracketAscii -> Text(text = "┌ $display ┐")
        // Vector chevrons in the primary color, pointing at the label.
        TabIndicatorStyle.VectorChevron -> {
            val tint = MaterialTheme.colorScheme.primary
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The right-pointing chevron sits before the label and the left-pointing one after
                // it, so both point inward.
                NordicChevron(ChevronDirection.Pointing_Right, tint, Modifier.padding(end = 6.dp))
                Text(text = display)
                NordicChevron(ChevronDirection.Pointing_Left, tint, Modifier.padding(start = 6.dp))
            }
        }
    }
}

@Composable
private fun QuestRow(quest: Quest, subtitle: String?, onClick: () -> Unit) {
    val statusLine = statusLabel(quest.status)
    // For example "<category> • <status> · 2/5". The objective count is appended only when the
    // quest has objectives.
    val supportingLine = if (subtitle != null) "$subtitle • $statusLine" else statusLine
    // An empty objectives list yields null, so no "0/0" count is shown.
    val objectives = quest.objectives.takeIf { it.isNotEmpty() }
    val supporting = if (objectives != null) {
        val done = objectives.count { it.done }
        "$supportingLine · $done/${objectives.size}"
    } else {
        supportingLine
    }
    // Themes with a row fill tint the ListItem container.
    val rowFill = themedRowFill()
    // With no theme row fill, the default ListItem colors apply unchanged.
    val rowColors = if (rowFill != null) {
        ListItemDefaults.colors(containerColor = rowFill)
    } else {
        ListItemDefaults.colors()
    }
    ListItem(
        headlineContent = { Text(quest.title) },
        supportingContent = { Text(supporting) },
        // The difficulty, when set, shows on the trailing side.
        trailingContent = quest.difficulty?.let { d -> @Composable { Text(formatDifficulty(d)) } },
        colors = rowColors,
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/**
 * One row of the manual-sort working copy: no open click and no objective
 * progress. The handle (Modifier.reorderHandle) owns the drag gesture.
 */
@Composable
private fun SortableQuestRow(quest: Quest, reorder: ReorderState, index: Int, modifier: Modifier = Modifier) {
    val description = statusLabel(quest.status)
    // Same row fill as QuestRow.
    val rowFill = themedRowFill()
    val rowColors = if (rowFill != null) {
        ListItemDefaults.colors(containerColor = rowFill)
    } else {
        ListItemDefaults.colors()
    }
    // The handle reads the row's current index through this state.
    val indexState = rememberUpdatedState(index)
    ListItem(
        headlineContent = { Text(quest.title) },
        supportingContent = { Text(description) },
        trailingContent = {
            Icon(
                Icons.Default.Menu,
                contentDescription = "Drag to reorder",
                modifier = Modifier.reorderHandle(reorder, indexState, quest.id),
            )
        },
        colors = rowColors,
        modifier = modifier,
    )
}

@Composable
private fun SkippedFilesBanner(files: List<String>) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Singular and plural wording follow files.size, for example "1 file … was" versus "3
            // files … were".
            Text(
                text = if (files.size == 1) "1 file couldn't be read and was skipped"
                       else "${files.size} files couldn't be read and were skipped",
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = files.joinToString(", "),
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = "They're still on disk. Export your data, fix the file(s), then import to repair.",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Banner for quests categorized under a key no configured category has, shown
 * only when one exists (parallels [SkippedFilesBanner]). Each unknown category
 * is tappable: it opens a choice to [onCreate] (add a category with that key)
 * or [onMove] (move its quests into an existing category of the same track).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun UnknownCategoriesBanner(
    groups: List<UnknownCategory>,
    categories: List<Category>,
    recurringCategories: List<Category>,
    onCreate: (recurring: Boolean, key: String) -> Unit,
    onMove: (recurring: Boolean, fromKey: String, toKey: String) -> Unit,
) {
    // This banner is composed only while unknown categories exist. If the list empties, the banner
    // and any open dialog leave composition and this state resets.
    var resolving by remember { mutableStateOf<UnknownCategory?>(null) }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text("Some quests use unknown categories", style = MaterialTheme.typography.titleSmall)
            groups.forEach { group ->
                val kind = if (group.recurring) "recurring" else "one-time"
                Text(
                    text = "“${group.key}” — ${group.count} $kind quest${if (group.count == 1) "" else "s"} · tap to fix",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { resolving = group },
                )
            }
        }
    }

    // The dialog works on the captured group even if the groups list changes while it is open.
    resolving?.let { group ->
        val sameTrackCategories = (if (group.recurring) recurringCategories else categories)
            .filter { it.key != group.key }
        // Keyed by group, so opening another unknown category clears the previous move target.
        var moveTo by remember(group) { mutableStateOf<String?>(null) }
        AlertDialog(
            onDismissRequest = { resolving = null },
            title = { Text("Unknown category “${group.key}”") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(
                        "${group.count} ${if (group.recurring) "recurring" else "one-time"} quest" +
                            "${if (group.count == 1) "" else "s"} ${if (group.count == 1) "uses" else "use"} " +
                            "it. Create it as a category, or move them to an existing one.",
                    )
                    // With no other category on the same track, only Create can resolve the group,
                    // and Move stays disabled.
                    if (sameTrackCategories.isNotEmpty()) {
                        Text("Move all to:", style = MaterialTheme.typography.labelMedium)
                        // FlowRow wraps the category buttons onto new lines when they exceed the
                        // dialog width.
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            sameTrackCategories.forEach { c ->
                                TextButton(onClick = { moveTo = c.key }) { Text(c.displayName) }
                            }
                        }
                    }
                }
            },
            confirmButton = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Creating closes the dialog at once. The banner entry goes away only if the
                    // caller stops reporting this key.
                    TextButton(onClick = {
                        onCreate(group.recurring, group.key)
                        resolving = null
                    }) { Text("Create “${group.key}”") }
                    // Moves to the chosen target, then closes.
                    TextButton(
                        onClick = {
                            moveTo?.let { target -> onMove(group.recurring, group.key, target) }
                            resolving = null
                        },
                        enabled = moveTo != null,
                    ) { Text("Move") }
                }
            },
            dismissButton = {
                TextButton(onClick = { resolving = null }) { Text("Cancel") }
            },
        )
    }
}

@Composable
private fun EmptyState(
    completed: Boolean,
    recurring: Boolean,
    categoryTitle: String?,
    modifier: Modifier = Modifier,
) {
    // Order matters. A recurring tab uses the habit wording even though it also has a category
    // title.
    val (headline, hint) = when {
        completed -> "Nothing completed yet" to "Quests you finish will land here."
        recurring -> "No recurring quests" to "Tap + to add a habit."
        categoryTitle != null -> "No $categoryTitle quests" to "Tap + to add one."
        else -> "No quests yet" to "Tap + to begin your first quest."
    }
    Column(
        modifier = modifier.padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(headline, style = MaterialTheme.typography.titleMedium)
        Text(hint, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
    }
}

@Preview(showBackground = true)
@Composable
private fun QuestListPreview() {
    QuestLogTheme {
        QuestListScreen(
            quests = listOf(
                Quest(UUID.randomUUID(), "Finish Kotlin design", QuestStatus.ACTIVE, "main", Instant.EPOCH),
                Quest(UUID.randomUUID(), "Train locomotive", QuestStatus.COMPLETED, "main", Instant.EPOCH),
            ),
            categories = UserConfig.DEFAULT.categories,
            loading = false,
            tabIndex = 0,
            onSelectTab = {},
            onAdd = { _, _ -> },
            onOpen = {},
            onOpenToday = {},
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun QuestListEmptyPreview() {
    QuestLogTheme {
        QuestListScreen(
            quests = emptyList(),
            categories = UserConfig.DEFAULT.categories,
            loading = false,
            tabIndex = 0,
            onSelectTab = {},
            onAdd = { _, _ -> },
            onOpen = {},
            onOpenToday = {},
        )
    }
}
