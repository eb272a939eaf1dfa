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

/**
 * Applies a status transition to this quest. Only a terminal [newStatus] keeps
 * a [Quest.closedAt]; moving to a non-terminal status clears it.
 *
 * When [newStatus] is terminal, `closedAt` is set to [now], *unless* a `closedAt`
 * is already present, in which case the existing closure is preserved unchanged
 * (no re-close stamp). A new copy is returned rather than mutating in place.
 *
 * @param newStatus the status to move the quest to.
 * @param now the timestamp to stamp `closedAt` with for a terminal transition.
 * @return a copy of this quest with the new status and the resolved `closedAt`.
 */
fun Quest.withStatus(newStatus: QuestStatus, now: Instant = Instant.now()): Quest {
    // Terminal-to-terminal moves keep the first stamp: COMPLETED at t1, then FAILED at t2, still
    // reads t1. Only passing through a non-terminal status clears it, so a later close stamps
    // afresh.
    val closedAt = if (newStatus.isTerminal) closedAt ?: now else null
    // No event is appended here; callers wanting a history entry use eventsWith.
    return copy(status = newStatus, closedAt = closedAt)
}

/**
 * Produces the new events list that results from appending one log entry for
 * [note] at [at]. The quest itself is not modified; only the returned `events`
 * list grows (append-only: existing entries are never modified or reordered).
 *
 * @param note the human-readable note to append, or null for an anonymous entry.
 * @param at the timestamp of the new entry. Defaults to [Instant.now].
 * @return a new [QuestEvent] list = this quest's [Quest.events] + the new entry.
 */
fun Quest.eventsWith(note: String?, at: Instant = Instant.now()): List<QuestEvent> =
    events + QuestEvent(at = at, note = note)
