package de.valrodex.questlog.data.model

/**
 * Quest lifecycle states. The [wire] value is what is written to the `status:`
 * frontmatter key.
 */
enum class QuestStatus(val wire: String) {
    /** Available but not yet accepted; NOT terminal. */
    AVAILABLE("available"),

    /** Active commitment; NOT terminal. */
    ACTIVE("active"),

    /** Shelved; NOT terminal. */
    SHELVED("shelved"),

    /** Closed favorably; stamps `closedAt`; terminal. */
    COMPLETED("completed"),

    /** Closed neutrally; stamps `closedAt`; terminal. */
    ABANDONED("abandoned"),

    /** Closed negatively; stamps `closedAt`; terminal. */
    FAILED("failed");

    /** Terminal (inactive) statuses — these stamp `closedAt`. */
    val isTerminal: Boolean
        get() = this == COMPLETED || this == ABANDONED || this == FAILED

    /**
     * Matching is exact and case-sensitive: "Active" or " active" throws IllegalArgumentException
     * rather than falling back to a default. Wire values must stay unique, since firstOrNull takes
     * the first match.
     */
    companion object {
        /**
         * Parses a `status:` frontmatter value into a [QuestStatus], rejecting
         * unknown values.
         */
        fun fromWire(value: String): QuestStatus =
            requireNotNull(entries.firstOrNull { it.wire == value }) { "unknown quest status: '$value'" }
    }
}
