package de.valrodex.questlog.ui

import de.valrodex.questlog.data.order.OrderManifest

/**
 * A tab of the **Overview** screen.
 *
 * The *order* of the tabs is stored as an opaque string key; this type is what holds the
 * tab's live identity.
 */
sealed interface OverviewTab {
    /** The label shown in the tab chrome. */
    val title: String

    /**
     * The key this tab's position is filed under, or null for tabs that are never reordered.
     * Derived from the tab's live fields.
     */
    val orderKey: String?

    data class Cat(
        override val title: String,
        val categoryKey: String,
        val recurring: Boolean,
    ) : OverviewTab {
        // Computed once at construction from categoryKey and recurring and, being declared in the
        // body, left out of equals and hashCode. copy() with new values reruns the constructor and
        // gets a fresh key.
        override val orderKey: String = OrderManifest.overviewOrderKey(categoryKey, recurring)
    }

    /** The "Completed" tab; it has no order key. */
    data object Completed : OverviewTab {
        override val title: String = "Completed"
        override val orderKey: String? = null
    }
}
