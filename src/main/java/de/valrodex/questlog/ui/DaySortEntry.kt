package de.valrodex.questlog.ui

import de.valrodex.questlog.data.config.Category

sealed interface DaySortEntry {
    /**
     * The "h:" and "r:" prefixes keep keys distinct when a category key equals an item id, e.g.
     * "h:x" versus "r:x".
     */
    val key: String

    /** A category header row. */
    data class Header(val category: Category) : DaySortEntry {
        override val key: String
            get() = "h:${category.key}"
    }

    /** A single item row, tagged with the key of the group it belongs to. */
    data class Row(val groupKey: String, val item: RowItem) : DaySortEntry {
        override val key: String
            get() = "r:${item.id}"
    }
}
