/*
 * Draws an action button's label, letting it fill the row's leftover width and bolding destructive
 * actions.
 */
package de.valrodex.questlog.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

@Composable internal fun RowScope.ActionButtonContent(label: String, destructive: Boolean) {
    // Weight 1f needs RowScope, hence the receiver.
    Text(
        label,
        modifier = Modifier.weight(1f),
        fontWeight = if (destructive) FontWeight.SemiBold else FontWeight.Normal,
    )
}
