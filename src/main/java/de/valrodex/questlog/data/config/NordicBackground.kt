package de.valrodex.questlog.data.config

/**
 * The Nordic page-background variant.
 *
 * Enum declaration order is the intended picker order.
 */
public enum class NordicBackground(public val wire: String) {
    Rocky("rocky"),
    Lofoten("lofoten"),
    Bw("bw"),
    Snow("snow"),
    Fog("fog"),
    Yosemite("yosemite");

    public companion object {
        /**
         * Scans in declaration order, so wire values must stay unique; null when none matches.
         */
        public fun fromWire(value: String): NordicBackground? =
            entries.firstOrNull { it.wire == value }
    }
}
