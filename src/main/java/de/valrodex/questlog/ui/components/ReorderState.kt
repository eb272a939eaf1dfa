package de.valrodex.questlog.ui.components

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Drag-Reorder-Zustand für eine `LazyList`. Während des Ziehens wird die Liste live
 * umsortiert (über [onMove], das meldet, ob verschoben wurde); beim Loslassen wird
 * [onDrop] aufgerufen.
 *
 * Zwei Eigenheiten:
 * - **Auto-Scroll am Rand**: kommt das gezogene Element in die Nähe des sichtbaren
 *   Randes, scrollt die Liste weiter (über [autoScroll], vom Listen-Scope getrieben).
 * - **Scroll-Ausgleich**: schiebt ein Reorder das aktuell sichtbare Start-Element, wird
 *   der Scroll so nachgeführt, dass der sichtbare Inhalt stehen bleibt.
 */
class ReorderState(
    val listState: LazyListState,
    private val scope: CoroutineScope,
    private val onMove: (from: Int, to: Int) -> Boolean,
    private val onDrop: () -> Unit,
) {
    var draggingItemIndex: Int? by mutableStateOf(null)
        private set
    private var initialOffset = 0
    private var delta by mutableFloatStateOf(0f)

    /** Pixel/Frame, in denen die Liste gerade automatisch scrollen soll (0 = nicht). */
    internal var autoScroll by mutableFloatStateOf(0f)
        private set

    val isDragging get() = draggingItemIndex != null

    val draggingTranslationY: Float
        get() {
            val info = infoFor(draggingItemIndex) ?: return 0f
            // Keeps the item under the finger after layout moves it. Example: start offset 200,
            // dragged 50, item now laid out at 300 gives 200 + 50 - 300 = -50.
            return initialOffset + delta - info.offset
        }

    private fun infoFor(index: Int?): LazyListItemInfo? =
        index?.let { idx -> listState.layoutInfo.visibleItemsInfo.find { it.index == idx } }

    fun onDragStart(index: Int) {
        // A drag only starts on an item that is currently visible.
        val info = infoFor(index) ?: return
        draggingItemIndex = index
        initialOffset = info.offset
        delta = 0f
    }

    fun onDrag(amountY: Float) {
        // The drag amount is added even when the item is invisible, so the translation stays right
        // once it comes back into view.
        delta += amountY
        val from = draggingItemIndex ?: return
        // If the dragged item has scrolled out of view, stop auto-scrolling until it is visible
        // again.
        val dragged = infoFor(from) ?: run { autoScroll = 0f; return }

        // Element suchen, über dem die Mitte des gezogenen Elements gerade liegt.
        val top = dragged.offset + draggingTranslationY
        val bottom = top + dragged.size
        val center = (top + bottom) / 2f
        val over = listState.layoutInfo.visibleItemsInfo.firstOrNull { item ->
            item.index != from && center.toInt() in item.offset..(item.offset + item.size)
        }
        if (over != null) {
            // Ist der sichtbare Start damit im Spiel, merken und nach dem Move nachführen.
            val visStart = listState.firstVisibleItemIndex
            val visOffset = listState.firstVisibleItemScrollOffset
            if (onMove(from, over.index)) {
                if (from == visStart || over.index == visStart) {
                    // Scroll back to the remembered start item and offset so the visible content
                    // doesn't jump.
                    scope.launch { listState.scrollToItem(visStart, visOffset) }
                }
                // The index follows only when onMove reports a move; otherwise the item stays at
                // its old index.
                draggingItemIndex = over.index
            }
        }

        // Auto-Scroll an den Rändern (Geschwindigkeit steigt mit der Eindringtiefe).
        val vTop = listState.layoutInfo.viewportStartOffset.toFloat()
        val vBottom = listState.layoutInfo.viewportEndOffset.toFloat()
        autoScroll = when {
            // The bottom edge is checked first. Speed grows with depth: 48 px into the zone gives
            // 18 * 48 / 96 = 9 px per frame, capped at 18.
            bottom > vBottom - EDGE_ZONE ->
                MAX_SCROLL * ((bottom - (vBottom - EDGE_ZONE)) / EDGE_ZONE).coerceAtMost(1f)
            top < vTop + EDGE_ZONE ->
                -MAX_SCROLL * (((vTop + EDGE_ZONE) - top) / EDGE_ZONE).coerceAtMost(1f)
            else -> 0f
        }
    }

    fun onDragStop() {
        // onDrop fires only for an active drag, so a second stop call does nothing.
        val was = draggingItemIndex != null
        draggingItemIndex = null
        delta = 0f
        autoScroll = 0f
        if (was) onDrop()
    }

    private companion object {
        const val EDGE_ZONE = 96f   // px vom Viewport-Rand, ab denen gescrollt wird
        const val MAX_SCROLL = 18f  // max. px pro Frame
    }
}
