package de.valrodex.questlog.data.config

/** Config enum vocabulary; [wire] is the serialized name. */
enum class OnUntick(
    val wire: String,
) {
    LEAVE("leave"),
    REMOVE_MATCHING("remove_matching"),
    APPEND_UNTICK("append_untick"),
    ;

    companion object {
        /**
         * Exact, case-sensitive match; null or an unknown name yields null.
         */
        fun fromWire(value: String?): OnUntick? = entries.firstOrNull { it.wire == value }
    }
}
