package de.valrodex.questlog.ui

import de.valrodex.questlog.data.model.Quest
import java.util.UUID

/**
 * A list row: a live quest, or a deleted quest kept only by id and title.
 */
sealed interface RowItem {
    val done: Boolean
    val id: UUID

    data class Live(
        val quest: Quest,
        override val done: Boolean,
    ) : RowItem {
        /**
         * Derived from the wrapped quest, so a Live row's id always equals its quest's id.
         */
        override val id: UUID get() = quest.id
    }

    // Only id + display fields are kept — never the full deleted Quest.
    data class Deleted(
        override val id: UUID,
        val title: String,
        override val done: Boolean,
    ) : RowItem
}
