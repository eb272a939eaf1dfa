/*
 * Shows a label above a text value that cannot be edited, using the shared LabeledBlock layout and
 * body-large text.
 */
package de.valrodex.questlog.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.valrodex.questlog.ui.components.LabeledBlock

/** A read-only value under its label. */
@Composable
fun Field(label: String, value: String) {
    LabeledBlock(label) { Text(value, style = MaterialTheme.typography.bodyLarge) }
}
