/*
 * Draws a rectangle with all four corners cut off by straight diagonals of the given depth. It
 * traces eight points clockwise from the top edge into a generic outline.
 */
package de.valrodex.questlog.ui.theme

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

internal class ChamferedRectangleShape(private val chamfer: Dp) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        // The cut is capped at half the shorter side so opposite cuts never cross. For example, a
        // 12 px cut on a 100x8 box becomes 4 px.
        val chamferPx = with(density) { chamfer.toPx() }.coerceAtMost(minOf(size.width, size.height) / 2f)
        val path = Path().apply {
            moveTo(chamferPx, 0f)
            lineTo(size.width - chamferPx, 0f)
            lineTo(size.width, chamferPx)
            lineTo(size.width, size.height - chamferPx)
            lineTo(size.width - chamferPx, size.height)
            lineTo(chamferPx, size.height)
            lineTo(0f, size.height - chamferPx)
            lineTo(0f, chamferPx)
            close()
        }
        return Outline.Generic(path)
    }

    /**
     * Two shapes with the same chamfer compare equal and hash alike.
     */
    override fun equals(other: Any?) = other is ChamferedRectangleShape && other.chamfer == chamfer
    override fun hashCode() = chamfer.hashCode()
}
