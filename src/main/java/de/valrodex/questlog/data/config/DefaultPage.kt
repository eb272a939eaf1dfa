package de.valrodex.questlog.data.config

/**
 * Which root page is shown first.
 */
public enum class DefaultPage(public val wire: String) {
    Overview("overview"),
    DayView("day_view");

    public companion object {
        /**
         * Exact, case-sensitive match on wire; unknown strings return null, not a default.
         */
        public fun fromWire(value: String): DefaultPage? = entries.firstOrNull { it.wire == value }
    }
}
