package de.valrodex.questlog.ui.theme

/**
 * Cosmetic choice for the switch shape.
 */
enum class SwitchShape {
    Default,
    /**
     * LatticeDiamond and RectangleX share their names with CheckboxShape entries.
     */
    LatticeDiamond,
    RectangleX,
}
