/*
 * Collects a note, the ticked objective positions and two flags in remembered state, and reports
 * them only when Save is pressed; Cancel and dismissal drop everything. The state is taken from
 * the parameters on first composition and, because remember has no keys, is not reset if those
 * parameters change while the dialog stays on screen.
 */
package de.valrodex.questlog.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.ui.components.ThemeCheckbox
import de.valrodex.questlog.ui.components.dialogCheckboxOverride

/**
 * Asks for a progress note. It can also offer the quest's open objectives to tick (their
 * positions in [openObjectiveTexts] are handed back), completing the quest, and whether the note
 * goes into the history. Save hands all of it to [onConfirm]; nothing is written here.
 */
@Composable
fun LogProgressDialog(
    title: String,
    prefill: String,
    openObjectiveTexts: List<String> = emptyList(),
    showCompleteCheckbox: Boolean = false,
    completeCheckboxDefault: Boolean = false,
    showHistoryCheckbox: Boolean,
    historyEntryDefault: Boolean = true,
    onConfirm: (note: String, checkedObjectives: Set<Int>, complete: Boolean, addHistory: Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    var note by remember { mutableStateOf(prefill) }
    // Holds positions in openObjectiveTexts, not objectives themselves. It starts empty, so no
    // objective is pre-ticked.
    val checked = remember { mutableStateListOf<Int>() }
    var complete by remember { mutableStateOf(completeCheckboxDefault) }
    var addHistory by remember { mutableStateOf(historyEntryDefault) }
    // Read once here, so every checkbox row in the dialog uses the same theme-chosen dialog shape.
    val shape = dialogCheckboxOverride()

    @Composable
    fun CheckRow(label: String, value: Boolean, onChange: (Boolean) -> Unit) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ThemeCheckbox(checked = value, onCheckedChange = onChange, shape = shape)
            Text(label)
        }
    }

    // Save trims the note and copies the ticked positions into a Set before calling onConfirm. The
    // dialog does not close itself, so the caller must stop showing it in onConfirm or onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    label = { Text("Note") },
                    keyboardOptions = SentenceCapitalization,
                    modifier = Modifier.fillMaxWidth(),
                )
                // i is the row's position. Ticking adds it and unticking removes it, so each
                // position appears at most once; for example, ticking rows 0 and 2 and then
                // unticking 0 leaves [2].
                openObjectiveTexts.forEachIndexed { i, text ->
                    CheckRow(text, i in checked) { if (it) checked += i else checked -= i }
                }
                // A hidden row still sends its value: with showCompleteCheckbox false, complete
                // keeps completeCheckboxDefault and is passed to onConfirm anyway, and the same
                // holds for addHistory when the history row is hidden.
                if (showCompleteCheckbox) CheckRow("Complete quest", complete) { complete = it }
                if (showHistoryCheckbox) CheckRow("Add history entry", addHistory) { addHistory = it }
            }
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(note.trim(), checked.toSet(), complete, addHistory) }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
