/*
 * Lets the user edit two separate category lists, one for to-dos and one for recurring quests,
 * switching between them with a tab row. The selected tab chooses which list is shown and which
 * `recurring` flag is passed with every callback. The screen does not change the lists itself:
 * each add, rename, reorder or delete is reported to the caller, who is expected to supply updated
 * lists. Three state flags decide which dialog is open. Each dialog clears its flag before it
 * calls the parent, so a confirm both closes the dialog and triggers the change.
 */
package de.valrodex.questlog.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.data.config.Category

/**
 * Full-screen editor for the category registry: each category carries a `key` (the machine
 * identifier) and a `displayName` (what's shown to the user).
 *
 * Operates on one tab's registry at a time; a header switches between the todos tab and the
 * recurring-quests tab so their categories stay independent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoryEditorScreen(
    categories: List<Category>,
    recurringCategories: List<Category>,
    questCount: (recurring: Boolean, key: String) -> Int,
    onBack: () -> Unit,
    onAdd: (recurring: Boolean, key: String, displayName: String) -> Unit,
    onRename: (recurring: Boolean, oldKey: String, key: String, displayName: String) -> Unit,
    onReorder: (recurring: Boolean, categories: List<Category>) -> Unit,
    onReassignAndDelete: (recurring: Boolean, key: String, toKey: String) -> Unit,
    onDeleteWithQuests: (recurring: Boolean, key: String) -> Unit,
    onDeleteEmpty: (recurring: Boolean, key: String) -> Unit,
) {

    // The tab choice is saved with rememberSaveable, so it survives recreation. `current` is
    // recomputed on every recomposition, so switching tabs changes the list used by the rows, the
    // key checks and every callback.
    var recurring by rememberSaveable { mutableStateOf(false) }
    val current = if (recurring) recurringCategories else categories

    // These flags use plain remember, so an open dialog is not restored after recreation, unlike
    // the tab. A true or non-null value shows the matching dialog below the Scaffold.
    var adding by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<Category?>(null) }
    var deleting by remember { mutableStateOf<Category?>(null) }

    // The system back gesture goes to onBack, the same as the toolbar arrow.
    BackHandler(onBack = onBack)

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Categories") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            },
            actions = {
                IconButton(onClick = { adding = true }) {
                    Icon(Icons.Filled.Add, contentDescription = "Add category")
                }
            },
        )
    }) { innerPadding ->
        Column(Modifier.padding(innerPadding)) {
            // Index 0 is To-Dos and 1 is Recurring, which must match the order of the two Tab
            // calls below.
            ScrollableTabRow(
                selectedTabIndex = if (recurring) 1 else 0,
                edgePadding = 16.dp,
            ) {
                Tab(selected = !recurring, onClick = { recurring = false }, text = { Text("To-Dos") })
                Tab(selected = recurring, onClick = { recurring = true }, text = { Text("Recurring") })
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize().imePadding(),
                contentPadding = PaddingValues(vertical = 8.dp),
            ) {
                // Rows are keyed by category key, so Compose keeps each row's identity when two
                // rows swap. LazyColumn rejects duplicate keys, which the key check in
                // CategoryDialog prevents within one tab. Move up with index 2 on [A,B,C] sends
                // [A,C,B] to onReorder.
                itemsIndexed(current, key = { _, c -> c.key }) { index, c ->
                    CategoryRow(
                        category = c,
                        canMoveUp = index > 0,
                        canMoveDown = index < current.size - 1,
                        // Never let the last category be removed.
                        canDelete = current.size > 1,
                        onClick = { editing = c },
                        onDelete = { deleting = c },
                        onMoveUp = { onReorder(recurring, current.swapped(index, index - 1)) },
                        onMoveDown = { onReorder(recurring, current.swapped(index, index + 1)) },
                    )
                }
            }
        }
    }

    // takenKeys comes only from the current tab, so the same key may still exist in the other tab.
    // movedQuestCount is 0 because a new category has no quests.
    if (adding) {
        CategoryDialog(
            title = "New category",
            initial = null,
            takenKeys = current.map { it.key }.toSet(),
            movedQuestCount = 0,
            onDismiss = { adding = false },
            onConfirm = { key, displayName ->
                adding = false
                onAdd(recurring, key, displayName)
            },
        )
    }

    // questCount is read again on each recomposition, so the move notice reflects the caller's
    // current count. onRename gets the old key so the caller can find the category even when its
    // key changed.
    editing?.let { toEdit ->
        CategoryDialog(
            title = "Edit category",
            initial = toEdit,
            // Another category may not share the key, excluding the one being edited.
            takenKeys = current.map { it.key }.toSet() - toEdit.key,
            movedQuestCount = questCount(recurring, toEdit.key),
            onDismiss = { editing = null },
            onConfirm = { key, displayName ->
                editing = null
                onRename(recurring, toEdit.key, key, displayName)
            },
        )
    }

    // `others` leaves out the target, so quests cannot be reassigned to the category being
    // deleted.
    deleting?.let { toDelete ->
        val count = questCount(recurring, toDelete.key)
        val others = current.filter { it.key != toDelete.key }
        DeleteCategoryDialog(
            target = toDelete,
            count = count,
            otherCategories = others,
            onDismiss = { deleting = null },
            onDeleteEmpty = {
                deleting = null
                onDeleteEmpty(recurring, toDelete.key)
            },
            onReassign = { toKey ->
                deleting = null
                onReassignAndDelete(recurring, toDelete.key, toKey)
            },
            onDeleteWithQuests = {
                deleting = null
                onDeleteWithQuests(recurring, toDelete.key)
            },
        )
    }
}

/** One category row: display name with its key below, up/down reorder controls and a delete button. */
@Composable
private fun CategoryRow(
    category: Category,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    canDelete: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
) {
    // The row shows displayName as the headline and the key below it, so two categories with the
    // same display name can still be told apart.
    ListItem(
        // Clicking the row opens the edit dialog; reorder and delete keep their own buttons.
        modifier = Modifier.clickable(onClick = onClick),
        headlineContent = { Text(category.displayName) },
        supportingContent = {
            Text(category.key, style = MaterialTheme.typography.bodySmall)
        },
        trailingContent = {
            Row {
                // A disabled IconButton ignores taps, so swapped is never called with index - 1 on
                // the first row or index + 1 on the last row.
                IconButton(onClick = onMoveUp, enabled = canMoveUp) {
                    Icon(Icons.Filled.KeyboardArrowUp, contentDescription = "Move up")
                }
                IconButton(onClick = onMoveDown, enabled = canMoveDown) {
                    Icon(Icons.Filled.KeyboardArrowDown, contentDescription = "Move down")
                }
                // canDelete is false when the tab has only one category, so the last category
                // cannot be deleted.
                IconButton(onClick = onDelete, enabled = canDelete) {
                    Icon(Icons.Filled.Delete, contentDescription = "Delete category")
                }
            }
        },
    )
}

/**
 * Add/edit dialog for a category's key and display name. The key must be non-empty, unused and
 * free of ':'; an empty display name falls back to the key. When editing changes the key, the
 * [movedQuestCount] quests of the category are moved to the new key.
 */
@Composable
private fun CategoryDialog(
    title: String,
    initial: Category?,
    takenKeys: Set<String>,
    movedQuestCount: Int,
    onDismiss: () -> Unit,
    onConfirm: (key: String, displayName: String) -> Unit,
) {
    // The initial values are used only on the first composition. After that the fields hold raw
    // user text, and trimming happens when the values are read.
    var key by rememberSaveable { mutableStateOf(initial?.key ?: "") }
    var displayName by rememberSaveable { mutableStateOf(initial?.displayName ?: "") }
    // Example: the user types " work ", so trimmedKey is "work". If takenKeys contains "work",
    // keyTaken is true and Save is disabled.
    val trimmedKey = key.trim()
    val keyTaken = trimmedKey in takenKeys
    // A valid key must be non-empty after trimming, must not contain ':' and must not be taken.
    // All three must hold before Save is enabled.
    val keyValid = trimmedKey.isNotEmpty() && ':' !in trimmedKey && !keyTaken
    // keyChanged is always false when adding, because initial is null. This keeps the move notice
    // out of the add dialog.
    val keyChanged = initial != null && trimmedKey != initial.key

    // Save passes the trimmed key and a trimmed display name. An empty or blank name falls back to
    // the key, so a name of "   " with key "work" is saved as "work".
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(trimmedKey, displayName.trim().ifEmpty { trimmedKey }) },
                enabled = keyValid,
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // A taken key shows its message before the ':' message. An empty key shows no
                // message. isError waits until the field holds non-blank text, so a field of only
                // spaces is not marked red, yet Save stays disabled.
                OutlinedTextField(
                    value = key,
                    onValueChange = { key = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Key") },
                    supportingText = if (keyTaken) {
                        { Text("That key is already in use.") }
                    } else if (':' in trimmedKey) {
                        { Text("The key can't contain ':'.") }
                    } else null,
                    isError = key.isNotBlank() && !keyValid, singleLine = true,
                )
                OutlinedTextField(
                    value = displayName,
                    onValueChange = { displayName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Display name") },
                    keyboardOptions = SentenceCapitalization,
                    singleLine = true,
                )
                // Shown only when an edit changes the key of a category that has quests. The count
                // decides the plural: 1 gives "1 quest" and 3 gives "3 quests".
                if (keyChanged && movedQuestCount > 0) {
                    val s = if (movedQuestCount == 1) "" else "s"
                    Text(
                        "Changing the key will move $movedQuestCount quest$s to the new " +
                            "key.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
    )
}

/**
 * Deleting a category with no quests is a one-tap confirm. With quests, the user either
 * reassigns them to another category or, after a second confirmation, deletes them together
 * with the category.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun DeleteCategoryDialog(
    target: Category,
    count: Int,
    otherCategories: List<Category>,
    onDismiss: () -> Unit,
    onDeleteEmpty: () -> Unit,
    onReassign: (toKey: String) -> Unit,
    onDeleteWithQuests: () -> Unit,
) {
    // With no quests there is nothing to reassign, so a plain confirm is shown. The early return
    // skips the choice state below.
    if (count == 0) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = onDeleteEmpty) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
            title = { Text("Delete ${target.displayName}?") },
        )
        return
    }

    // reassignTo stays null until a chip is picked. confirmingDeleteQuests swaps the choice dialog
    // for the second, destructive confirmation.
    var reassignTo by rememberSaveable { mutableStateOf<String?>(null) }
    var confirmingDeleteQuests by rememberSaveable { mutableStateOf(false) }

    // Deleting the quests is permanent, so it needs an explicit second confirmation.
    if (confirmingDeleteQuests) {
        // Cancel or dismiss here only resets confirmingDeleteQuests. That returns the user to the
        // choice dialog instead of closing the whole flow.
        AlertDialog(
            onDismissRequest = { confirmingDeleteQuests = false },
            confirmButton = {
                TextButton(
                    onClick = onDeleteWithQuests,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
                ) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { confirmingDeleteQuests = false }) { Text("Cancel") }
            },
            title = { Text("Delete $count quest${if (count == 1) "" else "s"}?") },
            text = {
                Text(
                    "This permanently deletes the quests in ${target.displayName}. " +
                        "This can't be undone.",
                )
            },
        )
        return
    }

    // The confirm button is enabled only after a chip is selected. Its click reads reassignTo
    // again, so it never calls onReassign with null.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { reassignTo?.let { onReassign(it) } },
                enabled = reassignTo != null,
            ) { Text("Reassign & delete") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Delete ${target.displayName}?") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The count decides the plural, for example "1 quest" and "2 quests".
                Text(
                    "$count quest${if (count == 1) "" else "s"} use this category. " +
                        "Choose what happens to them:",
                )
                // With no other categories the chips and their label are hidden. Only "Delete
                // quests too" is left, and the confirm button stays disabled.
                if (otherCategories.isNotEmpty()) {
                    Text("Reassign to:", style = MaterialTheme.typography.labelMedium)
                    // FlowRow wraps the chips onto more lines when they do not fit in one row.
                    // Tapping a chip makes it the only selected one, because selection compares
                    // against a single key.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        otherCategories.forEach { c ->
                            FilterChip(
                                selected = reassignTo == c.key,
                                onClick = { reassignTo = c.key },
                                label = { Text(c.displayName) },
                            )
                        }
                    }
                }
                // This button does not delete anything. It only opens the second confirmation
                // above, which calls onDeleteWithQuests.
                TextButton(
                    onClick = { confirmingDeleteQuests = true },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
                ) { Text("Delete quests too") }
            }
        },
    )
}

/**
 * Returns a new list with the two positions exchanged and leaves the receiver unchanged. For
 * example, [A,B,C].swapped(0,1) gives [B,A,C]. Both indices must be in range, or indexing throws.
 */
private fun <T> List<T>.swapped(i: Int, j: Int): List<T> {
    val m = toMutableList(); m[i] = this[j]; m[j] = this[i]; return m
}
