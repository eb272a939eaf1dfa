package de.valrodex.questlog.data.config

/**
 * Ornament glyph drawn in the root page headers. `None` draws no ornament.
 */
public enum class HeaderOrnamentStyle(public val wire: String) {
    None("none"),
    Fleuron("fleuron"),
    Acanthus("acanthus"),
    Quill("quill"),
    MinimalCross("minimal_cross");

    public companion object {
        /**
         * Exact, case-sensitive match on wire; an unknown value returns null rather than None.
         */
        public fun fromWire(value: String): HeaderOrnamentStyle? =
            entries.firstOrNull { it.wire == value }
    }
}
