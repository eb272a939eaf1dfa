/*
 * Pairs each checkbox style with its config name, and fromWire finds a style by exact,
 * case-sensitive match on that name.
 */
package de.valrodex.questlog.data.config

/** Checkbox styles, each with the name used in the config. */
enum class CheckboxStyle(val wire: String) {
    Square("square"),
    RectangleX("rectangle_x"),
    QuillCheck("quill_check"),
    InkedX("inked_x"),
    SimpleDiamond("simple_diamond"),
    LatticeDiamond("lattice_diamond"),
    CircleCheck("circle_check"),
    InkCheckFilled("ink_check_filled"),
    InkCheckOutlined("ink_check_outlined"),
    WaxSeal("wax_seal");

    companion object {
        /**
         * Returns null for a null or unknown name, so each caller picks its own fallback.
         */
        fun fromWire(value: String?): CheckboxStyle? = entries.firstOrNull { it.wire == value }
    }
}
