package de.valrodex.questlog.data.order

import java.util.UUID

/**
 * The overview order stored in `order.yml`: a flat mapping from a key to an
 * ordered UUID list.
 */
data class OrderManifest(
    /** key -> ordered UUID list. An absent key means "no manual order yet". */
    val lists: Map<String, List<UUID>>,
) {
    /** Returns a copy with [key] set to [ids]; an empty [ids] removes the key. */
    fun with(key: String, ids: List<UUID>): OrderManifest =
        OrderManifest(if (ids.isEmpty()) lists - key else lists + (key to ids))

    /** The ordered UUID list for [key], or an empty list if [key] is absent. */
    fun forTab(key: String): List<UUID> = lists[key] ?: emptyList()

    /**
     * Moves the order list under [oldKey] to [newKey]. No-op if [oldKey] is
     * absent; an entry already at [newKey] is overwritten.
     */
    fun renameKey(oldKey: String, newKey: String): OrderManifest {
        // An absent oldKey returns this same instance.
        val list = lists[oldKey] ?: return this
        // The map is rebuilt with newKey added last, so a renamed key moves to the end of the
        // serialized order.
        return OrderManifest((lists - oldKey) + (newKey to list))
    }

    /**
     * overviewOrderKey("work", true) gives "recurring:work"; with false it gives "work".
     */
    companion object {
        const val RECURRING_KEY = "recurring"

        val EMPTY = OrderManifest(emptyMap())

        /** Key for a category's overview order; recurring sections get a `recurring:` prefix. */
        fun overviewOrderKey(categoryKey: String, recurring: Boolean): String =
            if (recurring) "recurring:$categoryKey" else categoryKey
    }
}
