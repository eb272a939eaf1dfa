/*
 * Maps each palette to its wire string, with a lookup that returns null when nothing matches.
 */
package de.valrodex.questlog.data.config

enum class WastelandPalette(val wire: String) {
    Green("green"),
    Amber("amber"),
    Monochrome("monochrome"),
    Blue("blue"),
    ;

    companion object {
        fun fromWire(value: String?): WastelandPalette? =
            entries.firstOrNull { it.wire == value }
    }
}
