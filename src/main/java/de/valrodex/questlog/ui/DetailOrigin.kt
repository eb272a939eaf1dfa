package de.valrodex.questlog.ui

/**
 * Which surface a quest detail sheet was opened from.
 */
enum class DetailOrigin { LIST, TODAY }
