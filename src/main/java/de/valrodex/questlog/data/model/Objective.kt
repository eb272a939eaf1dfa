package de.valrodex.questlog.data.model

/**
 * A checkable objective. [done] tracks the checkbox state.
 */
data class Objective(
    val text: String,
    val done: Boolean = false,
)
