/*
 * Shows a button that asks for the due-date picker and, once a date is set, a second button that
 * clears it. Both only write to the caller's MutableState values, so the caller must read them to
 * show the picker and keep the date.
 */
package de.valrodex.questlog.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import de.valrodex.questlog.R
import de.valrodex.questlog.ui.components.ThemeOutlinedButton

import java.time.Instant

@Composable
internal fun QuestFormDueDateRow(showDatePicker: MutableState<Boolean>, dueAt: MutableState<Instant?>) {
    Row(modifier = Modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        ThemeOutlinedButton(onClick = { showDatePicker.value = true }) { DueAtButtonLabel(dueAt.value) }
        // With no date set, only the prompt button is shown.
        if (dueAt.value != null) {
            TextButton(onClick = { dueAt.value = null }) { Text(stringResource(R.string.a11y_clear_due_date)) }
        }
    }
}

/** The due date, or a prompt to set one. */
@Composable
private fun DueAtButtonLabel(dueAt: Instant?) {
    // A null date falls back to the prompt text.
    Text(dueAt?.let { formatDate(it) } ?: "Set due date")
}
