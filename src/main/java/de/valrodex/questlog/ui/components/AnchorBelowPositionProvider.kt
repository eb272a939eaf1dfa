package de.valrodex.questlog.ui.components

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Positions popups so their start edge aligns with this anchor by default.
 *
 * If the start-aligned placement would leave the screen, the provider tries the end-aligned one
 * and finally shifts it back into bounds.
 * Vertically, it prefers immediately below the anchor, but moves above it if that fits better.
 *
 * Use [contentOffset] to better position the popup overlayed by some content (e.g. icon).
 */
// The gap kept between a menu and the window edge (material3 keeps its own internal).
private val MenuVerticalMargin = 48.dp

internal data class AnchorBelowPositionProvider(
    val contentOffset: DpOffset,
    val density: Density
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val verticalMarginPx = with(density) { MenuVerticalMargin.roundToPx() }
        // Negated in RTL so a positive x offset always moves toward the end side.
        val contentOffsetXPx = with(density) { contentOffset.x.roundToPx() } *
                if (layoutDirection == LayoutDirection.Ltr) 1 else -1
        val contentOffsetYPx = with(density) { contentOffset.y.roundToPx() }
        /** Offset the popup so the anchor/parent starts right at the left edge of popup */
        val leftToRightX = anchorBounds.left + contentOffsetXPx
        /** Offset the popup so the anchor/parent ends right at the right edge of popup */
        val rightToLeftX = anchorBounds.right - contentOffsetXPx - popupContentSize.width
        /** As a final resort, keep the window on-screen, at the left or right edge, depending on layout */
        val keepOnScreenRightX = windowSize.width - popupContentSize.width
        val keepOnScreenLeftX = 0
        // LTR last resort: pin to the left edge if the anchor starts off-screen on the left,
        // otherwise pin to the right edge.
        val keepOnScreenLtrX = if (anchorBounds.left < 0) keepOnScreenLeftX else keepOnScreenRightX
        // RTL last resort: pin to the left edge unless the anchor runs past the right edge.
        val keepOnScreenRtlX = if (anchorBounds.right <= windowSize.width) keepOnScreenLeftX else keepOnScreenRightX

        /** Choose the first offset that keeps the popup fully on-screen */
        val xOffset = if (layoutDirection == LayoutDirection.Ltr)
            sequenceOf(leftToRightX, rightToLeftX, keepOnScreenLtrX)
        else
            sequenceOf(rightToLeftX, leftToRightX, keepOnScreenRtlX)

        /** Fallback when no option fits */
        var offsetX = rightToLeftX
        // The first candidate lying fully inside the window wins. If none does, for example when
        // the popup is wider than the window, rightToLeftX is kept even though it is off-screen.
        for (x in xOffset) {
            val isFullyInWindow = x >= 0 && x + popupContentSize.width <= windowSize.width
            if (isFullyInWindow) {
                offsetX = x
                break
            }
        }

        // Below the anchor, but never above the top margin
        val yBelow = maxOf(anchorBounds.bottom + contentOffsetYPx, verticalMarginPx)
        // Unlike yBelow, this is not clamped to the margin.
        val yAbove = anchorBounds.top - contentOffsetYPx - popupContentSize.height
        // Centred on the anchor's top edge, not on its middle.
        val yCentered = anchorBounds.top - popupContentSize.height / 2
        val yAtBottom = windowSize.height - popupContentSize.height - verticalMarginPx

        /** Order of in-bounds preference: below, above, centered, bottom */
        val yOptions = sequenceOf(yBelow, yAbove, yCentered, yAtBottom)
        // If no option fits within the margins, yAbove is used, and it may extend past the top.
        val offsetY = yOptions.firstOrNull { y ->
            val isVerticallyInWindow =
                y >= verticalMarginPx && y + popupContentSize.height <= windowSize.height - verticalMarginPx

            isVerticallyInWindow
        } ?: yAbove

        return IntOffset(offsetX, offsetY)
    }
}
