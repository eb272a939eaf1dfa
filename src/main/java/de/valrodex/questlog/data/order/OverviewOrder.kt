package de.valrodex.questlog.data.order

import java.util.HashMap
import java.util.UUID

/**
 * Applies a stored manual UUID order onto a list of overview items.
 */
object OverviewOrder {

    /**
     * Reorders [items] so that any item whose [id] appears in [orderedIds] follows
     * that id's rank; items not in the list keep their relative input order and
     * trail the ranked ones. Stable — equal/unranked items preserve [items]'
     * existing order.
     */
    fun <T> apply(
        items: List<T>,
        orderedIds: List<UUID>,
        id: (T) -> UUID,
    ): List<T> {
        // Returns the same items instance when there is nothing to reorder.
        if (orderedIds.isEmpty() || items.isEmpty()) return items
        val rank = HashMap<UUID, Int>(orderedIds.size)
        // For a repeated id, putIfAbsent keeps its first, lowest rank. Example: items [a, b, c]
        // with order [c, a] give [c, a, b]. Ordered ids with no matching item are ignored.
        orderedIds.forEachIndexed { i, u -> rank.putIfAbsent(u, i) }
        // Ranked items first by rank; unranked (null rank) trail, keeping input order.
        return items.sortedBy { item ->
            rank[id(item)] ?: Int.MAX_VALUE
        }
    }
}
