package de.valrodex.questlog.data.model

import java.time.Instant
import java.util.UUID

/**
 * The canonical quest.
 */
data class Quest(
    val id: UUID,
    val title: String,
    val status: QuestStatus,
    /**
     * Area/domain grouping (e.g. `explore`), or null.
     */
    val category: String?,
    val createdAt: Instant,
    val difficulty: String? = null,
    val questGiver: String? = null,
    val reward: String? = null,
    val closedAt: Instant? = null,
    val dueAt: Instant? = null,
    val tags: List<String> = emptyList(),
    val objectives: List<Objective> = emptyList(),
    val events: List<QuestEvent> = emptyList(),
    val recurring: Boolean = false,
    val schedule: Schedule? = null,
    /** The free markdown body. */
    val body: String = "",
)
