/*
 * Works out the background fill for list rows under the active theme. themedRowFill takes the base
 * colour from themedRowBaseFill and, under Wasteland, lays the wash from wastelandRowPhosphorWash
 * over it. All three read composition locals, so they can only be called from composable code. A
 * null result means the row gets no fill.
 */
package de.valrodex.questlog.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver

@Composable
fun themedRowFill(): Color? {
    val fillColor = themedRowBaseFill() ?: return null
    val phosphorWash = wastelandRowPhosphorWash()
    // Under the other themes, or when the wash alpha is 0, the wash is Transparent, so the base
    // fill is returned unchanged and compositeOver is skipped.
    return if (phosphorWash != Color.Transparent) phosphorWash.compositeOver(fillColor) else fillColor
}

@Composable
fun themedRowBaseFill(): Color? {
    val active = LocalActiveTheme.current
    val chrome = LocalThemeChrome.current
    return when (active) {
        is Theme.Nordic -> {
            val s = LocalThemeStyle.current
            // The style alpha is clamped before use, so 1.4 becomes 1.0 and -0.2 becomes 0.0.
            active.solidBackground.copy(alpha = s.logItemAlpha.coerceIn(0f, 1f))
        }
        is Theme.Parchment -> {
            val colors = LocalParchmentPaletteColors.current
            val s = LocalThemeStyle.current
            (colors?.paper ?: active.solidBackground)
                .copy(alpha = s.logItemAlpha.coerceIn(0f, 1f))
        }
        is Theme.Wasteland -> {
            val wasteland = LocalWastelandRowColors.current
            val s = LocalThemeStyle.current
            (wasteland?.tintedDark ?: active.solidBackground)
                .copy(alpha = s.logItemAlpha.coerceIn(0f, 1f))
        }
        else ->
            if (chrome.underlayHighlight) {
                // Other themes get a 10% primary tint only when the chrome asks for an underlay
                // highlight.
                MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
            } else {
                null
            }
    }
}

@Composable
fun wastelandRowPhosphorWash(): Color {
    val active = LocalActiveTheme.current
    if (active !is Theme.Wasteland) return Color.Transparent
    val wasteland = LocalWastelandRowColors.current
    // With no row colours provided, the alpha falls back to 0 and no wash is drawn. Values above 1
    // are capped, so 1.3 becomes 1.0.
    val alpha = (wasteland?.rowPhosphorAlpha ?: 0f).coerceIn(0f, 1f)
    if (alpha == 0f) return Color.Transparent
    // The palette's bright colour is used when present, otherwise the theme primary.
    return (wasteland?.palette?.bright ?: MaterialTheme.colorScheme.primary)
        .copy(alpha = alpha)
}
