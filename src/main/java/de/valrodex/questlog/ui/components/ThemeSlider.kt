/*
 * Picks one of two slider looks from the current theme's composition locals. ThemeSlider reads
 * LocalThemeChrome. Without diamondSlider it renders a stock Material3 Slider, giving a muted
 * inactive track only to the Parchment theme, and returns early. With diamondSlider it renders a
 * Material3 Slider whose thumb and track slots are replaced by NordicSliderThumb and
 * NordicSliderTrack, both painted in the onSurface color. In both cases value, range, steps,
 * enabled state and the callback pass straight through, so dragging and snapping stay Material3's.
 */
package de.valrodex.questlog.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * Theme-aware slider. When `ThemeChrome.diamondSlider` is set it draws a flat
 * line track with chevrons and a diamond thumb in the ink color; otherwise it
 * falls back to the Material3 slider.
 */
@Composable
fun ThemeSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    enabled: Boolean = true,
) {
    val chrome = de.valrodex.questlog.ui.theme.LocalThemeChrome.current
    if (!chrome.diamondSlider) {
        // Parchment gets a muted inactive track based on the outline color.
        val theme = de.valrodex.questlog.ui.theme.LocalActiveTheme.current
        val sliderColors = if (theme is de.valrodex.questlog.ui.theme.Theme.Parchment) {
            SliderDefaults.colors(
                inactiveTrackColor          = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f),
            )
        } else SliderDefaults.colors()
        Slider(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier,
            enabled = enabled,
            valueRange = valueRange,
            steps = steps,
            colors = sliderColors,
        )
        // The early return stops the diamond-styled slider below from also being composed in this
        // branch.
        return
    }
    // Thumb, active track and inactive track all get this one ink color, so the Nordic look does
    // not mark the filled part of the track by color.
    val ink = MaterialTheme.colorScheme.onSurface
    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        valueRange = valueRange,
        steps = steps,
        colors = SliderDefaults.colors(
            thumbColor = ink,
            activeTrackColor = ink,
            inactiveTrackColor = ink,
        ),
        thumb = { NordicSliderThumb(ink) },
        track = { sliderState -> NordicSliderTrack(sliderState, ink) },
    )
}

@Composable
private fun NordicSliderThumb(color: Color) {
    Canvas(
        Modifier.size(16.dp),
    ) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        // The vertices are the midpoints of the box edges. On the 16dp canvas cx and cy are 8dp,
        // so the diamond runs top (8,0), right (16,8), bottom (8,16), left (0,8).
        val path = Path().apply {
            moveTo(cx, 0f)
            lineTo(size.width, cy)
            lineTo(cx, size.height)
            lineTo(0f, cy)
            close()
        }
        drawPath(path, color)
    }
}

@Composable
private fun NordicSliderTrack(
    state: androidx.compose.material3.SliderState,
    color: Color,
) {
    Canvas(
        Modifier
            .fillMaxWidth()
            .height(16.dp),
    ) {
        // With the 16dp canvas height, cy is 8dp. Each chevron arm reaches 6dp above and below it,
        // spanning 2dp to 14dp, so the chevrons stay inside the canvas.
        val cy = size.height / 2f
        val leftInset = 6.dp.toPx()
        val rightInset = 6.dp.toPx()
        val chevSize = 4.dp.toPx()
        val strokeW = 1.2.dp.toPx()
        // Full flat lane underneath.
        drawLine(
            color = color,
            start = Offset(chevSize, cy),
            end = Offset(size.width - chevSize, cy),
            strokeWidth = strokeW,
            cap = StrokeCap.Round,
        )
        // Left chevron
        val left = Path().apply {
            // The apex sits at x = chevSize, where the lane starts, and the arms open rightward by
            // leftInset, so the chevron points outward to the left.
            moveTo(chevSize + leftInset, cy - leftInset)
            lineTo(chevSize, cy)
            lineTo(chevSize + leftInset, cy + leftInset)
        }
        drawPath(left, color, style = Stroke(width = strokeW, cap = StrokeCap.Round, join = StrokeJoin.Round))
        // Right chevron
        val right = Path().apply {
            // This mirrors the left chevron: the apex is at the lane's right end and the arms open
            // back toward the center.
            moveTo(size.width - chevSize - rightInset, cy - rightInset)
            lineTo(size.width - chevSize, cy)
            lineTo(size.width - chevSize - rightInset, cy + rightInset)
        }
        drawPath(right, color, style = Stroke(width = strokeW, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}
