package de.valrodex.questlog.data.model

import java.time.Instant

/** One neutral event in a quest's append-only `events` log. */
data class QuestEvent(
    val at: Instant,
    val note: String? = null,
)
