package de.valrodex.questlog.ui.components

/**
 * Private, so these values are visible only within this file.
 */
private enum class SlotId { Measure, Content }
