package de.valrodex.questlog.data.day

import java.util.UUID

/** A to-do on a day's checklist. */
data class DayPlanItem(
    val id: UUID,
    val text: String,
    val done: Boolean = false,
)
