package de.valrodex.questlog.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.data.config.UserConfig
import de.valrodex.questlog.data.model.Objective
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.model.QuestStatus
import de.valrodex.questlog.data.model.Schedule
import de.valrodex.questlog.data.model.withStatus
import de.valrodex.questlog.ui.components.LabeledBlock
import de.valrodex.questlog.ui.components.ReorderState
import de.valrodex.questlog.ui.components.rememberReorderState
import de.valrodex.questlog.ui.components.reorderHandle
import de.valrodex.questlog.ui.theme.QuestLogTheme
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.UUID

/**
 * The allowed difficulty ranks. Free-text in the model; a fixed set in the form.
 */
private val DIFFICULTIES = listOf("common", "rare", "epic", "legendary")

/** Creates a new quest (`existing == null`) or edits an existing one; emits the result via [onSave]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuestFormScreen(
    existing: Quest?,
    /** User categories for regular quests — may be empty. */
    categories: List<Category>,
    /** User categories for recurring quests. */
    categoryOptions: List<Category> = emptyList(),
    onCancel: () -> Unit,
    onSave: (Quest) -> Unit,
    /** Pre-selected category for a new quest. */
    initialCategory: String? = null,
    /** Whether a new quest starts as recurring. */
    initialRecurring: Boolean = false,
    /** Pre-selection of the catch-up flag in the schedule editor. */
    catchUpDefault: Boolean = false,
) {
    // Rebuilt only when one of the two category lists changes.
    val config = remember(categories, categoryOptions) { UserConfig(categories, categoryOptions) }
    // rememberSaveable: the form input survives configuration changes and process death.
    // Initial values come from [existing] (or the initial* parameters) on the first composition.
    var recurring by rememberSaveable { mutableStateOf(existing?.recurring ?: initialRecurring) }
    var title by rememberSaveable { mutableStateOf(existing?.title ?: "") }
    var description by rememberSaveable { mutableStateOf(existing?.body ?: "") }
    var questGiver by rememberSaveable { mutableStateOf(existing?.questGiver ?: "") }
    var reward by rememberSaveable { mutableStateOf(existing?.reward ?: "") }
    var categoryKey by rememberSaveable {
        val isRecurring = existing?.recurring ?: initialRecurring
        // An existing key is kept even if it appears in neither category list.
        val rawKey = existing?.category.orEmpty()  // preserved unchanged
        // Pre-selection for new quests: [initialCategory] only applies if it is a category of the
        // list matching the type; otherwise the default category of that list is used.
        mutableStateOf(
            rawKey.takeIf { it.isNotBlank() }
                ?: initialCategory?.takeIf { config.hasCategory(it, isRecurring) }
                ?: config.defaultCategoryKey(isRecurring) ?: ""
        )
    }
    // Null means no rank was chosen, and no chip is selected.
    var difficulty by rememberSaveable { mutableStateOf<String?>(existing?.difficulty) }
    var status by rememberSaveable { mutableStateOf(existing?.status ?: QuestStatus.ACTIVE) }
    var schedule by rememberSaveable { mutableStateOf(existing?.schedule ?: Schedule.MANUAL) }
    val dueAtState = rememberSaveable { mutableStateOf(existing?.dueAt) }
    var dueAt by dueAtState
    // Tags are edited as one comma-separated string and split again only on save.
    var tagsText by rememberSaveable { mutableStateOf(existing?.tags?.joinToString(", ") ?: "") }
    val showDatePickerState = rememberSaveable { mutableStateOf(false) }
    var showDatePicker by showDatePickerState

    val objectives = remember {
        mutableStateListOf<Objective>().apply { existing?.objectives?.let { addAll(it) } }
    }
    // Only set for "Add objective": requestFocus() targets exactly this new, freshly created field.
    var focusNewObjectiveIndex by remember { mutableStateOf(-1) }
    // Parallel to [objectives]: stable key per entry so edits/drags don't lose focus or animate.
    val objectiveKeys = remember {
        // Keys start as 0..n-1, one per loaded objective. With three objectives the keys are 0, 1,
        // 2, and the next key is 3.
        mutableStateListOf<Int>().apply { repeat(objectives.size) { add(it) } }
    }
    // Only ever increments and keys are never reused, so an added row cannot take the key of a
    // removed one.
    var nextObjectiveKey by remember { mutableIntStateOf(objectives.size) }
    var objectivesSortMode by remember { mutableStateOf(false) }
    // Sorting needs at least two entries; a drop below that automatically leaves the sort mode.
    if (objectivesSortMode && objectives.size < 2) objectivesSortMode = false
    val objectiveReorder = rememberReorderState(
        onMove = { from, to ->
            if (from !in objectives.indices || to !in objectives.indices) false
            else {
                // Moves the objective and then its key through the same remove-then-insert step,
                // so each key stays with its entry. For example, from 0 to 2 turns [A,B,C] into
                // [B,C,A].
                objectives.add(to, objectives.removeAt(from))
                // Must mirror the previous line exactly, or the LazyColumn keys drift onto other
                // objectives.
                objectiveKeys.add(to, objectiveKeys.removeAt(from))
                true
            }
        },
        onDrop = {},
    )

    // The chips show the category list matching the type; a key that is not in it
    // (e.g. of an archived category) is added as an extra chip so it stays visible.
    val axisCategories = config.categoriesFor(recurring)
    // An orphan key gets a chip whose label is the key itself. A blank key never adds a chip.
    val categoryChoices = remember(axisCategories, categoryKey) {
        if (categoryKey.isNotBlank() && axisCategories.none { it.key == categoryKey }) {
            axisCategories + Category(categoryKey, categoryKey)
        } else axisCategories
    }
    // Saving needs a non-blank title. It also needs a category, unless the list for the current
    // type is empty.
    val canSave = title.isNotBlank() &&
        (categoryKey.isNotBlank() || axisCategories.isEmpty())

    // A back gesture cancels just like the close button, and the edits are dropped without saving.
    BackHandler(onBack = onCancel)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (existing == null) "New quest" else "Edit quest") },
                navigationIcon = {
                    IconButton(onClick = onCancel) {
                        Icon(Icons.Default.Close, contentDescription = "Cancel")
                    }
                },
                actions = {
                    TextButton(
                        onClick = {
                            onSave(
                                buildQuest(
                                    existing, title, status, description, questGiver, reward,
                                    difficulty.orEmpty(), dueAt, tagsText, objectives, recurring, schedule, categoryKey,
                                )
                            )
                        },
                        enabled = canSave,
                    ) { Text("Save") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .consumeWindowInsets(padding)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            OutlinedTextField(
                value = title,
                onValueChange = { title = it },
                label = { Text("Title *") },
                singleLine = true,
                keyboardOptions = SentenceCapitalization,
                modifier = Modifier.fillMaxWidth(),
            )
            LabeledBlock("Status") {
                statusSelector(status) { status = it }
            }
            // The type controls which fields appear below.
            LabeledBlock("Type") {
                typeSelector(
                    recurring = recurring,
                    onRecurringChange = { recurring = it },
                    categoryKey = categoryKey,
                    onCategoryChange = { categoryKey = it },
                    config = config,
                )
            }
            if (recurring) ScheduleField(schedule, catchUpDefault) { schedule = it }
            // Only offered when the mode contributes a category list or an
            // existing orphan key must be visibly preserved.
            if (axisCategories.isNotEmpty() || categoryKey.isNotBlank()) {
                LabeledBlock("Category") {
                    categorySelector(categoryChoices, categoryKey) { categoryKey = it }
                }
            }
            LabeledBlock("Difficulty (optional)") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    DIFFICULTIES.forEach { rank ->
                        FilterChip(
                            selected = difficulty == rank,
                            onClick = { difficulty = if (difficulty == rank) null else rank },
                            label = { Text(rank) },
                        )
                    }
                }
            }
            OutlinedTextField(
                value = questGiver,
                onValueChange = { questGiver = it },
                label = { Text("Quest giver") },
                singleLine = true,
                keyboardOptions = SentenceCapitalization,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = reward,
                onValueChange = { reward = it },
                label = { Text("Reward") },
                singleLine = true,
                keyboardOptions = SentenceCapitalization,
                modifier = Modifier.fillMaxWidth(),
            )
            // Hiding this field does not clear dueAt, and buildQuest still saves its value.
            if (!recurring) {
                // Optional due date — regular quests only (recurring quests use the schedule).
                // The picker itself opens as a dialog.
                LabeledBlock("Due date (optional)") {
                    QuestFormDueDateRow(showDatePickerState, dueAtState)
                }
            }
            OutlinedTextField(
                value = tagsText,
                onValueChange = { tagsText = it },
                label = { Text("Tags (comma-separated)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )

            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Objectives (optional)", style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f),
                    )
                    // The sort toggle is shown only when there is something to reorder.
                    if (objectives.size >= 2) {
                        if (objectivesSortMode) {
                            TextButton(onClick = { objectivesSortMode = false }) { Text("Done") }
                        } else {
                            IconButton(onClick = { objectivesSortMode = true }) {
                                Icon(Icons.Default.Menu, contentDescription = "Sort objectives")
                            }
                        }
                    }
                }
                if (objectivesSortMode) {
                    // A lazy list inside the vertically scrolling Column needs a bounded height,
                    // hence the max height. User scrolling is off while dragging so it does not
                    // compete with the drag.
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth().heightIn(max = 280.dp),
                        state = objectiveReorder.listState,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        userScrollEnabled = !objectiveReorder.isDragging,
                    ) {
                        // The key comes from the parallel list and not from the index, so a row
                        // keeps its identity while being moved.
                        itemsIndexed(objectives, key = { i, _ -> objectiveKeys[i] }) { i, objective ->
                            ObjectiveSortRow(objective.text, objectiveReorder, i, objectiveKeys[i])
                        }
                    }
                } else {
                    objectives.forEachIndexed { i, objective ->
                        val focusRequester = remember { FocusRequester() }
                        if (i == focusNewObjectiveIndex) {
                            // Keyed on the index and reset to -1 afterwards, so focus is requested
                            // once and later recompositions do not steal it back.
                            LaunchedEffect(focusNewObjectiveIndex) {
                                focusRequester.requestFocus()
                                focusNewObjectiveIndex = -1
                            }
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            OutlinedTextField(
                                value = objective.text,
                                onValueChange = { objectives[i] = objective.copy(text = it) },
                                singleLine = true,
                                keyboardOptions = SentenceCapitalization,
                                modifier = Modifier.weight(1f).focusRequester(focusRequester),
                            )
                            // Removes from both parallel lists at the same index so they keep
                            // equal length.
                            IconButton(onClick = { objectives.removeAt(i); objectiveKeys.removeAt(i) }) {
                                Icon(Icons.Default.Close, contentDescription = "Remove")
                            }
                        }
                    }
                    // Appends to both lists together and takes a fresh key from the counter. The
                    // new field is then focused through its index.
                    TextButton(onClick = {
                        objectives.add(Objective(""))
                        objectiveKeys.add(nextObjectiveKey++)
                        focusNewObjectiveIndex = objectives.lastIndex
                    }) { Text("+ Add objective") }
                }
            }
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                label = { Text("Description") },
                keyboardOptions = SentenceCapitalization,
                modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
            )

        }
    }

    // Calendar dialog for the (optional) due date — opens via the "Due date" field.
    if (showDatePicker) {
        // Initial values are read only when this block enters composition. Because the block
        // leaves composition when the dialog closes, each opening starts from the current dueAt.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = dueAt?.let { dueDateToUtcMillis(it) },
        )
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    dueAt = datePickerState.selectedDateMillis?.let(::utcMillisToDueDate)
                    showDatePicker = false
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) { Text("Cancel") }
            },
        ) { DatePicker(state = datePickerState) }
    }
}

/**
 * A row in the objective sort mode: plain text with a drag handle on the right and no edit
 * field, so dragging and scrolling don't open the keyboard.
 */
@Composable
internal fun ObjectiveSortRow(
    text: String,
    reorder: ReorderState,
    index: Int,
    rowKey: Any,
    modifier: Modifier = Modifier,
) {
    // Passes a State that always holds the latest index, so after a move the handle uses the row's
    // current position.
    val indexState = rememberUpdatedState(index)
    ListItem(
        modifier = modifier,
        headlineContent = { Text(text.ifBlank { "(empty)" }) },
        trailingContent = {
            Icon(
                Icons.Default.Menu,
                contentDescription = "Drag to reorder",
                modifier = Modifier.reorderHandle(reorder, indexState, rowKey),
            )
        },
    )
}

/** One chip per status; the chosen one is selected. */
@Composable
private fun statusSelector(status: QuestStatus, onChange: (QuestStatus) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        QuestStatus.entries.forEach { s ->
            FilterChip(selected = s == status, onClick = { onChange(s) }, label = { Text(statusLabel(s)) })
        }
    }
}

/**
 * One-time or recurring. A category key that the new type's list lacks moves to that list's
 * default, since each type has its own categories.
 */
@Composable
private fun typeSelector(
    recurring: Boolean,
    onRecurringChange: (Boolean) -> Unit,
    categoryKey: String,
    onCategoryChange: (String) -> Unit,
    config: UserConfig,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf(false to "One-time", true to "Recurring").forEach { (value, label) ->
            FilterChip(
                selected = recurring == value,
                onClick = {
                    if (value != recurring) {
                        onRecurringChange(value)
                        if (!config.hasCategory(categoryKey, value)) onCategoryChange(config.defaultCategoryKey(value) ?: "")
                    }
                },
                label = { Text(label) },
            )
        }
    }
}

/** One chip per category choice, labelled with its display name. */
@Composable
private fun categorySelector(choices: List<Category>, key: String, onChange: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        choices.forEach { c ->
            FilterChip(selected = c.key == key, onClick = { onChange(c.key) }, label = { Text(c.displayName) })
        }
    }
}

private fun buildQuest(
    existing: Quest?,
    title: String,
    status: QuestStatus,
    description: String,
    questGiver: String,
    reward: String,
    difficulty: String,
    dueAt: Instant?,
    tagsText: String,
    objectives: List<Objective>,
    recurring: Boolean,
    schedule: Schedule?,
    categoryKey: String,
): Quest {
    // A new quest gets a random id and the current time as createdAt. When editing, the existing
    // id and createdAt are carried over through copy.
    val base = existing ?: Quest(
        id = UUID.randomUUID(),
        title = "",
        status = QuestStatus.ACTIVE,
        category = null,
        createdAt = Instant.now(),
    )
    // Trims each objective text and drops the ones that end up empty. For example, ["  a ", "  "]
    // becomes ["a"].
    val cleanObjectives = objectives.mapNotNull { o ->
        o.text.trim().takeIf { it.isNotEmpty() }?.let { o.copy(text = it) }
    }
    // Title, reward, difficulty and category are trimmed. Blank reward and difficulty become null.
    // The description keeps its whitespace, but a blank one becomes empty. questGiver is stored as
    // typed, even when empty. Tags "a, ,b " become [a, b]. The schedule is kept only for recurring
    // quests. withStatus is applied after all other fields.
    return base.copy(
        title = title.trim(),
        body = description.ifBlank { "" },
        questGiver = questGiver,
        reward = reward.trim().ifBlank { null },
        difficulty = difficulty.trim().ifBlank { null },
        dueAt = dueAt,
        tags = tagsText.split(",").map { it.trim() }.filter { it.isNotEmpty() },
        objectives = cleanObjectives,
        recurring = recurring,
        schedule = if (recurring) schedule else null,
        category = categoryKey.trim(),
    ).withStatus(status)
}

/**
 * The DatePicker returns midnight UTC — the product works in the local calendar, so convert
 * UTC↔local explicitly instead of loading a date from UTC into the default zone (that would
 * show the previous day in western zones and save it as due date).
 */
private fun utcMillisToDueDate(millis: Long): Instant =
    Instant.ofEpochMilli(millis)
        .atZone(ZoneOffset.UTC).toLocalDate()
        .atStartOfDay(ZoneId.systemDefault()).toInstant()

/**
 * This is the inverse of utcMillisToDueDate. It takes the local calendar day of dueAt and turns it
 * into midnight UTC for the picker. In UTC+2, local midnight is 22:00 UTC of the day before, so
 * reading the local date first keeps the same calendar day.
 */
private fun dueDateToUtcMillis(dueAt: Instant): Long =
    dueAt.atZone(ZoneId.systemDefault()).toLocalDate()
        .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

@Preview(showBackground = true, name = "New quest")
@Composable
private fun NewQuestPreview() {
    QuestLogTheme { QuestFormScreen(existing = null, categories = UserConfig.DEFAULT.categories, onCancel = {}, onSave = {}) }
}
