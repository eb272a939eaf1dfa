package de.valrodex.questlog.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import de.valrodex.questlog.data.config.Category
import de.valrodex.questlog.ui.components.ThemeFilterChip

// One chip per remaining category; selecting a chip sets the category to reassign to.
internal class CategoryChips(
    private val otherCategories: List<Category>,
    private val reassignTo: MutableState<String?>,
) {
    /** Called with the FlowRow's scope, as `FlowRow { chips(this) }`. */
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        with(scope) {
            otherCategories.forEach { category ->
                val selected = reassignTo.value == category.key
                // Keyed on the state and the category, so recompositions reuse one click lambda
                // per chip and build a new one only when either changes.
                val onClick = remember(reassignTo, category) { { reassignTo.value = category.key } }
                ThemeFilterChip(
                    selected = selected,
                    onClick = onClick,
                    label = { CategoryChipLabel(category) },
                )
            }
        }
    }
}

/** A chip's label: the category's display name. */
@Composable
private fun CategoryChipLabel(category: Category) {
    Text(category.displayName)
}
