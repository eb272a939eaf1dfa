package de.valrodex.questlog.data.config

/**
 * A user-defined bucket on an Entry.
 *
 * - `key`: identifier of the category.
 * - `displayName`: the user-facing label.
 * - `color`: optional color of the category.
 */
data class Category(
    val key: String,
    val displayName: String,
    val color: String? = null
)
