/*
 * Connects a ReorderState to Compose. rememberReorderState builds the state and, while a drag
 * lasts, runs a per-frame loop that scrolls the list by the state's autoScroll speed.
 * reorderHandle forwards drag gestures to the state's start, drag and stop calls, and
 * reorderableItem raises and shifts the dragged item.
 */
package de.valrodex.questlog.ui.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

@Composable
fun rememberReorderState(
    state: LazyListState = rememberLazyListState(),
    onMove: (from: Int, to: Int) -> Boolean,
    onDrop: () -> Unit,
): ReorderState {
    val scope = rememberCoroutineScope()
    // Keyed only on the list state, so onMove and onDrop passed in later recompositions are not
    // picked up; a new state is built only for a new list state.
    val reorderState = remember(state) { ReorderState(state, scope, onMove, onDrop) }

    // Auto-Scroll-Schleife: solange gezogen wird und ein Tempo anliegt, Liste weiterschieben.
    val dragging = reorderState.isDragging
    // Keyed on dragging, so the effect restarts when a drag begins or ends; that restart cancels
    // the endless loop below.
    LaunchedEffect(dragging) {
        if (!reorderState.isDragging) return@LaunchedEffect
        while (true) {
            // One step per frame, so autoScroll is pixels per frame: a value of 18 scrolls 18 px
            // on each frame.
            withFrameNanos { }
            val step = reorderState.autoScroll
            if (step != 0f) reorderState.listState.scrollBy(step)
        }
    }
    return reorderState
}

/** Macht ein Element anhand seines Indexes (mit stabilem [key]) zum Greifpunkt. */
fun Modifier.reorderHandle(state: ReorderState, index: State<Int>, key: Any): Modifier =
    pointerInput(key) {
        // The index is read through State when the drag begins, because pointerInput keyed on key
        // is not restarted when the item's position changes.
        detectDragGestures(
            onDragStart = { state.onDragStart(index.value) },
            onDrag = { change, offset ->
                change.consume()
                state.onDrag(offset.y)
            },
            onDragEnd = { state.onDragStop() },
            onDragCancel = { state.onDragStop() },
        )
    }

/** Hebt das gerade gezogene Element über die anderen und verschiebt es um den Drag-Versatz. */
fun Modifier.reorderableItem(state: ReorderState, index: Int): Modifier {
    return if (state.draggingItemIndex == index) {
        this
            .zIndex(1f)
            .graphicsLayer { translationY = state.draggingTranslationY }
            .shadow(elevation = 4.dp)
    } else {
        this
    }
}
