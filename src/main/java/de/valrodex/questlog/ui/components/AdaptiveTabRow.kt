package de.valrodex.questlog.ui.components

import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.TabRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A [TabRow]-based tab strip that switches to [ScrollableTabRow] only when the tabs, each given
 * the width of the widest one, don't fit the available width.
 *
 * [tabs] should emit one composable per tab (typically [androidx.compose.material3.Tab]).
 */
@Composable
fun AdaptiveTabRow(
    selectedTabIndex: Int,
    modifier: Modifier = Modifier,
    edgePadding: Dp = 0.dp,
    tabs: @Composable () -> Unit,
) {
    // SubcomposeLayout lets the measured tab widths decide which row gets composed in the same
    // layout pass.
    SubcomposeLayout(modifier = modifier) { constraints ->
        val maxWidth = constraints.maxWidth

        // Measure the tabs unconstrained so we know how wide they naturally are.
        val looseConstraints = Constraints(maxWidth = Constraints.Infinity)
        // This slot only measures the tabs and is never placed. The tabs are composed a second
        // time inside the chosen row.
        val tabPlaceables = subcompose(SlotId.Measure, tabs)
            .map { it.measure(looseConstraints) }

        // Fixed tabs share the width equally, so the widest tab decides whether all of them fit.
        val fits = maxWidth != Constraints.Infinity && tabPlaceables.isNotEmpty() &&
            tabPlaceables.maxOf { it.width } * tabPlaceables.size <= maxWidth

        // With 3 tabs and the widest at 120px, the fixed row needs 360px. An unbounded width or an
        // empty tab list always picks the scrollable row.
        val placeable = subcompose(SlotId.Content) {
            if (fits) {
                TabRow(selectedTabIndex = selectedTabIndex, tabs = tabs)
            } else {
                ScrollableTabRow(
                    selectedTabIndex = selectedTabIndex,
                    edgePadding = edgePadding,
                    tabs = tabs,
                )
            }
        }.first().measure(constraints)

        // The layout takes the chosen row's measured size.
        layout(placeable.width, placeable.height) {
            placeable.placeRelative(0, 0)
        }
    }
}
