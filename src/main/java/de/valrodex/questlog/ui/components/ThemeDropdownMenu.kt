package de.valrodex.questlog.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

/**
 * A dropdown menu drawn in the active theme's shape and surface colours, opened below its anchor
 * by [AnchorBelowPositionProvider] (above it when there is no room below).
 */
@Composable
fun ThemeDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    if (!expanded) return
    Popup(
        popupPositionProvider = AnchorBelowPositionProvider(DpOffset.Zero, LocalDensity.current),
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(focusable = true),
    ) {
        Surface(
            shape = MaterialTheme.shapes.extraSmall,
            color = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
            shadowElevation = 3.dp,
        ) {
            Column(
                Modifier.width(IntrinsicSize.Max).padding(vertical = 8.dp).verticalScroll(rememberScrollState()),
                content = content,
            )
        }
    }
}

/** One entry of a [ThemeDropdownMenu]. */
@Composable
fun ThemeDropdownMenuItem(text: @Composable () -> Unit, onClick: () -> Unit) {
    DropdownMenuItem(text = text, onClick = onClick)
}
