/*
 * Draws one objective as a sort row and ties it to a shared ReorderState. The row's key comes from
 * a key list that is read at the same index.
 */
package de.valrodex.questlog.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

import de.valrodex.questlog.data.model.Objective
import de.valrodex.questlog.ui.components.ReorderState
import de.valrodex.questlog.ui.components.reorderableItem

// Row content for one objective in the reorderable objective list.
class ObjectiveSortItem(private val items: List<Objective>, private val objectiveReorder: ReorderState, private val objectiveKeys: SnapshotStateList<Any>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Items and objectiveKeys are read at the same index, so both lists must keep the same
        // order and length.
        val objective = items[index]
        // The same index goes to both the row and reorderableItem, so both refer to one slot in
        // objectiveReorder.
        ObjectiveSortRow(
            text = objective.text,
            reorder = objectiveReorder,
            index = index,
            rowKey = objectiveKeys[index],
            modifier = Modifier.reorderableItem(objectiveReorder, index),
        )
    }
}
