package de.valrodex.questlog.ui

/**
 * A category key that isn't known, with its occurrence count.
 */
data class UnknownCategory(val recurring: Boolean, val key: String, val count: Int)
