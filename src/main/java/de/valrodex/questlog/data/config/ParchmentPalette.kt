package de.valrodex.questlog.data.config

/** Config enum vocabulary; [wire] is the serialized name. */
enum class ParchmentPalette(
    val wire: String,
) {
    /**
     * Changing a wire string stops fromWire matching values stored under the old name.
     */
    AgedManuscript("aged_manuscript"),
    IronGall("iron_gall"),
    VellumGold("vellum_gold"),
    FoxedOld("foxed_old"),
    ;

    companion object {
        fun fromWire(value: String?): ParchmentPalette? = entries.firstOrNull { it.wire == value }
    }
}
