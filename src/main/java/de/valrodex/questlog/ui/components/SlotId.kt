package de.valrodex.questlog.ui.components

/** The two slots that AdaptiveTabRow subcomposes: the tabs measured alone, then the content. */
enum class SlotId { Measure, Content }
