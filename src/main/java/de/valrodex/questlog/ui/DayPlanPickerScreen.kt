package de.valrodex.questlog.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.UserConfig
import de.valrodex.questlog.data.config.effectiveCategoryKey
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.order.OrderManifest
import de.valrodex.questlog.data.order.OverviewOrder
import de.valrodex.questlog.ui.components.FlourishedHeader
import de.valrodex.questlog.ui.components.ThemeCheckbox
import de.valrodex.questlog.ui.components.dialogCheckboxOverride
import de.valrodex.questlog.ui.theme.QuestLogTheme
import java.time.LocalDate
import de.valrodex.questlog.data.model.QuestStatus
import java.time.Instant
import java.util.UUID

/**
 * Bundles cannot hold a Set<UUID>, so the selection is saved as UUID strings. A set has no
 * duplicates, so the list round-trips without loss. UUID.fromString throws on a malformed entry.
 */
private val uuidSetSaver = Saver<Set<UUID>, List<String>>(
    save = { set -> set.map { it.toString() } },
    restore = { restored -> restored.map { UUID.fromString(it) }.toSet() },
)

/**
 * A full-screen, categorised quest checklist for planning which quests appear on a day plan.
 *
 * Quests are grouped by their (effective) category, each group hosting a continuous checklist.
 *
 * The selection is seeded from [initialSelection] when the screen is first shown and survives
 * configuration changes.
 *
 * @param quests all quests; regular ones are grouped by category, recurring ones by their effective
 *   recurring category
 * @param categories regular categories (drives group ordering)
 * @param manifest drag-order manifest; quests within a category follow the manifest when set
 * @param recurringCategories user-declared recurring categories (drives recurring group ordering)
 * @param initialSelection the set that pre-selects the checkboxes
 * @param title header title
 * @param confirmLabel primary action label
 * @param showDividers whether the rows are separated by dividers
 * @param catchUpDueIds ids of quests that get a "Due today" badge
 * @param overdueIds ids of quests that get an "Overdue" badge (takes precedence over "Due today")
 * @param onCancel dismiss without saving
 * @param onSave fired with the selected ids, in group order
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DayPlanPickerScreen(
    quests: List<Quest>,
    categories: List<Category>,
    manifest: OrderManifest = OrderManifest.EMPTY,
    recurringCategories: List<Category> = emptyList(),
    initialSelection: Set<UUID>,
    title: String = "Pick today's quests",
    confirmLabel: String = "Save",
    showDividers: Boolean = true,
    catchUpDueIds: Set<UUID> = emptySet(),
    overdueIds: Set<UUID> = emptySet(),
    onCancel: () -> Unit,
    onSave: (List<UUID>) -> Unit,
) {
    val today = remember { LocalDate.now() }

    // Regular quests grouped by category, in manifest order within each group; recurring quests
    // follow in their own ordered groups.
    val groups: List<Pair<Category, List<Quest>>> = remember(
        quests,
        categories,
        recurringCategories,
        manifest,
    ) {
        val config = UserConfig(categories, recurringCategories)
        val regularQuests = quests.filter { !it.recurring }
        // A regular quest whose category matches no key in categories falls outside every group.
        // It is never shown and never saved.
        val byCategory = regularQuests.groupBy { it.category }
        // Categories with no quests produce no group and no header. Group order follows
        // categories, not the order of quests.
        val regularGroups = categories.mapNotNull { cat ->
            byCategory[cat.key]?.takeIf { it.isNotEmpty() }?.let { bucket ->
                cat to OverviewOrder.apply(
                    bucket,
                    manifest.forTab(OrderManifest.overviewOrderKey(cat.key, false)),
                ) { it.id }
            }
        }
        // Recurring quests grouped by their effective (recurring) category: declared recurring categories
        // first, then a "Recurring" group for quests without one.
        val recurringQuests = quests.filter { it.recurring }
        // A null key collects recurring quests without a declared recurring category. Those quests
        // go to the fallback group below.
        val byEffective = recurringQuests.groupBy { config.effectiveCategoryKey(it.category, recurring = true) }
        // The "recurring:" prefix keeps these keys apart from regular category keys. A recurring
        // category that shares a key with a regular one would otherwise produce a duplicate "h:"
        // item key, and LazyColumn rejects duplicate keys.
        val recurringGroups = recurringCategories.mapNotNull { cat ->
            byEffective[cat.key]?.takeIf { it.isNotEmpty() }?.let { bucket ->
                Category("recurring:${cat.key}", cat.displayName) to OverviewOrder.apply(
                    bucket,
                    manifest.forTab(OrderManifest.overviewOrderKey(cat.key, true)),
                ) { it.id }
            }
        }
        // The fallback group has no manifest tab, so its quests keep their input order.
        val defaultRecurring = byEffective[null].orEmpty()
        val recurringGroupList = if (defaultRecurring.isNotEmpty()) {
            // This uses the same "recurring:" prefix as the declared groups, so its header key
            // stays unique among regular keys.
            recurringGroups + (Category("recurring:__other__", "Recurring") to defaultRecurring)
        } else {
            recurringGroups
        }
        // Regular groups always come before recurring ones. Save order follows the same sequence.
        regularGroups + recurringGroupList
    }

    // Seeded from `initialSelection`; survives configuration changes.
    var selected by rememberSaveable(stateSaver = uuidSetSaver) {
        // The initial value is read only on first composition. A later change to initialSelection
        // does not reseed the checkboxes.
        mutableStateOf(initialSelection)
    }

    // Back arrow / system back = Cancel (dismiss without saving).
    BackHandler(onBack = onCancel)

    // Save emits the selected ids in displayed group order. Any selected id whose quest is not
    // shown is dropped, e.g. an id from initialSelection whose quest is gone or whose category
    // matches no entry in categories.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = title) },
                navigationIcon = {
                    IconButton(onClick = onCancel) {
                        // The back arrow cancels without saving, and the label tells screen
                        // readers so.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Cancel")
                    }
                },
                actions = {
                    TextButton(
                        onClick = {
                            onSave(groups.flatMap { (_, items) -> items }.map { it.id }.filter { it in selected })
                        },
                    ) {
                        Text(text = confirmLabel)
                    }
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                groups.forEach { (cat, items) ->
                    item(key = "h:${cat.key}") { PickerHeader(cat.displayName) }
                    // The "r:" and "h:" prefixes keep row and header keys from colliding. Two
                    // quests sharing an id would still give a duplicate key and fail.
                    itemsIndexed(items, key = { _, q -> "r:${q.id}" }) { index, quest ->
                        PickerRow(
                            title = quest.title,
                            checked = quest.id in selected,
                            dueToday = quest.id in catchUpDueIds,
                            overdue = quest.id in overdueIds,
                            onToggle = {
                                selected = if (quest.id in selected) selected - quest.id else selected + quest.id
                            },
                        )
                        // Dividers go only between rows of one group. A group of 3 rows gets 2
                        // dividers, and none sits before the next header.
                        if (showDividers && index < items.lastIndex) {
                            HorizontalDivider()
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun PickerHeader(title: String) {
    val textToken = MaterialTheme.typography.labelMedium
    val baseColor = MaterialTheme.colorScheme.onSurfaceVariant
    FlourishedHeader(
        text = title,
        style = textToken,
        color = baseColor,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
    )
}

@Composable
private fun PickerRow(
    title: String,
    checked: Boolean,
    dueToday: Boolean,
    overdue: Boolean,
    onToggle: () -> Unit,
) {
    val checkboxShape = dialogCheckboxOverride()
    // The whole row toggles, so tapping the title works as well as tapping the checkbox. Both
    // paths call the same onToggle.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onToggle)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        ThemeCheckbox(
            checked = checked,
            onCheckedChange = { onToggle() },
            shape = checkboxShape,
        )
        // A padding-only Spacer takes its start padding as width, giving a 4dp gap.
        Spacer(modifier = Modifier.padding(start = 4.dp))
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
        )
        // Overdue wins over "Due today" when a quest is in both sets. Only one badge ever shows.
        if (overdue) {
            Text(
                text = "Overdue",
                modifier = Modifier.padding(start = 8.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelSmall,
            )
        } else if (dueToday) {
            Text(
                text = "Due today",
                modifier = Modifier.padding(start = 8.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

@Preview
@Composable
private fun DayPlanPickerPreview() {
    QuestLogTheme {
        val categories = listOf(
            Category("health", "Health", "Fitness"),
            Category("career", "Career", "Briefcase"),
        )
        Surface(color = MaterialTheme.colorScheme.background) {
            DayPlanPickerScreen(
                quests = listOf(
                    Quest(UUID.randomUUID(), "Water plants", QuestStatus.ACTIVE, category = "career", createdAt = Instant.EPOCH),
                    Quest(UUID.randomUUID(), "Review notes", QuestStatus.ACTIVE, category = "career", createdAt = Instant.EPOCH),
                    Quest(UUID.randomUUID(), "Laptop case", QuestStatus.ACTIVE, category = "health", createdAt = Instant.EPOCH),
                ),
                categories = categories,
                manifest = OrderManifest.EMPTY,
                recurringCategories = listOf(Category("daily", "Daily", null)),
                initialSelection = emptySet(),
                catchUpDueIds = emptySet(),
                overdueIds = emptySet(),
                onCancel = {},
                onSave = {},
                title = "Pick today's quests",
                confirmLabel = "Start day",
            )
        }
    }
}
