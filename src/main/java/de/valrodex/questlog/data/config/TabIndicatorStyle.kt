package de.valrodex.questlog.data.config

/** Config enum vocabulary; [wire] is the serialized name. */
enum class TabIndicatorStyle(
    val wire: String,
) {
    None("none"),
    UnicodeArrow("unicode_arrow"),
    VectorChevron("vector_chevron"),
    BracketAscii("bracket_ascii"),
    ;

    companion object {
        /**
         * Unknown or null input yields null, which is distinct from the None entry.
         */
        fun fromWire(value: String?): TabIndicatorStyle? = entries.firstOrNull { it.wire == value }
    }
}
