package de.valrodex.questlog.ui.components

/**
 * Private, so these values are visible only within this file.
 */
enum class SlotId { Measure, Content }
