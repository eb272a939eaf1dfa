/*
 * Renders quest history as a spaced column of rows in reverse order, linking each row's edit
 * action to the shared editingEvent state and its delete action to dispatch.
 */
package de.valrodex.questlog.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.data.model.QuestEvent
import kotlin.collections.IndexedValue

@Composable
internal fun HistoryColumn(
    visibleEvents: List<IndexedValue<QuestEvent>>,
    dispatch: (Int) -> Unit,
    editingEvent: MutableState<Int?>,
) {
    // The divider check uses the position in the reversed list, so only rows after the first get
    // one; three events give two dividers.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Rows are listed in reverse order; each keeps its original index for edit and delete.
        visibleEvents.asReversed().forEachIndexed { index, indexed ->
            if (index > 0) HorizontalDivider()
            // Edit only stores the index in editingEvent for other readers to act on, while delete
            // calls dispatch right away.
            HistoryRow(
                event = indexed.value,
                onEdit = { editingEvent.value = indexed.index },
                onDelete = { dispatch(indexed.index) },
            )
        }
    }
}
