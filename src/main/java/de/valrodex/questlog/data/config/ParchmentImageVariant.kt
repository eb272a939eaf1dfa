package de.valrodex.questlog.data.config

/** Config enum vocabulary; [wire] is the serialized name. */
enum class ParchmentImageVariant(
    val wire: String,
) {
    AgedManuscript("aged_manuscript"),
    FoxedOld("foxed_old"),
    VellumGold("vellum_gold"),
    ;

    companion object {
        /**
         * Matching is exact and case-sensitive; null or unrecognized input returns null.
         */
        fun fromWire(value: String?): ParchmentImageVariant? = entries.firstOrNull { it.wire == value }
    }
}
