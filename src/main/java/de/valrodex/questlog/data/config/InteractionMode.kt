package de.valrodex.questlog.data.config

/**
 * How a tap interaction is handled: prompt the user, apply automatically
 * with an entry, or apply silently.
 */
public enum class InteractionMode(public val wire: String) {
    PROMPT("prompt"),
    AUTO_WITH_ENTRY("auto_with_entry"),
    AUTO_SILENT("auto_silent");

    public companion object {
        /**
         * Exact, case-sensitive lookup; an unknown value yields null, not a default mode.
         */
        public fun fromWire(value: String): InteractionMode? = entries.firstOrNull { it.wire == value }
    }
}
