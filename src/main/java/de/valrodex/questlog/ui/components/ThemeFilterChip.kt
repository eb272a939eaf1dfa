/*
 * Chooses filter chip styling from the active theme in composition locals. The Parchment theme
 * gets a private outlined chip with a transparent selected container and an accent border. Other
 * themes get a standard FilterChip, which uses filled primary colors only when the style's
 * accentInverted flag is set. Both paths pass selected, onClick, label, modifier and enabled
 * through unchanged.
 */
package de.valrodex.questlog.ui.components

import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.ui.theme.Theme
import de.valrodex.questlog.ui.theme.LocalActiveTheme
import de.valrodex.questlog.ui.theme.LocalThemeStyle

@Composable
fun ThemeFilterChip(
    selected: Boolean,
    onClick: () -> Unit,
    label: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Tema Parchment memakai chip bergaris tanpa wadah berisi.
    if (LocalActiveTheme.current is Theme.Parchment) {
        OutlinedAccentChip(selected, onClick, label, modifier, enabled)
        // The early return keeps a second chip from being emitted after the outlined one.
        return
    }
    // Tema dengan aksen terbalik: terpilih pakai primary penuh dengan teks
    // kontras (onPrimary); tema lain memakai warna bawaan.
    val inverted = LocalThemeStyle.current.accentInverted
    val scheme = MaterialTheme.colorScheme
    val colors = if (inverted) {
        // Only the selected container and label colors are overridden, so unselected and disabled
        // states keep the default colors.
        FilterChipDefaults.filterChipColors(
            selectedContainerColor = scheme.primary,
            selectedLabelColor = scheme.onPrimary,
        )
    } else {
        FilterChipDefaults.filterChipColors()
    }
    // The modifier and enabled flag reach the chip as given.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = label,
        modifier = modifier,
        enabled = enabled,
        colors = colors,
    )
}

/**
 * FilterChip transparan dengan garis tepi. Terpilih = garis lebih tebal warna aksen
 * + teks/ikon aksen, tanpa wadah berisi.
 */
@Composable
private fun OutlinedAccentChip(
    selected: Boolean,
    onClick: () -> Unit,
    label: @Composable () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
) {
    val scheme = MaterialTheme.colorScheme
    // Selection shows only through the primary-colored label, icons and border, because the
    // selected container is transparent.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = label,
        modifier = modifier,
        enabled = enabled,
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = Color.Transparent,
            selectedLabelColor = scheme.primary,
            selectedLeadingIconColor = scheme.primary,
            selectedTrailingIconColor = scheme.primary,
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = enabled,
            selected = selected,
            borderColor = scheme.outline,
            selectedBorderColor = scheme.primary,
            borderWidth = 1.dp,
            selectedBorderWidth = 1.5.dp,
        ),
    )
}
