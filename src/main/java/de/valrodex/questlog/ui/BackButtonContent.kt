/*
 * Renders a back-arrow icon button that calls onBack on tap.
 */
package de.valrodex.questlog.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable internal fun BackButtonContent(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // Auto-mirrored, so it flips in right-to-left layouts; the description names it for
        // accessibility.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
