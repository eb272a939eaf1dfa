/*
 * Draws a Clear text button in the theme's error colour. Pressing it deletes nothing; it moves the
 * screen from the confirmingClear state to the confirmingClearAgain state.
 */
package de.valrodex.questlog.ui

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class DataScreenClearButton(
    private val confirmingClear: MutableState<Boolean>,
    private val confirmingClearAgain: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Both flags change in the same click, so the first state closes as the second opens, and
        // this button never leaves both of them true.
        TextButton(
            onClick = {
                confirmingClear.value = false
                confirmingClearAgain.value = true
            },
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
        ) { Text("Clear") }
    }
}
