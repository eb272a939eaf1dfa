package de.valrodex.questlog.ui

/**
 * Which surface a quest detail sheet was opened from.
 */
private enum class DetailOrigin { LIST, TODAY }
