package de.valrodex.questlog.ui.theme

/**
 * Cosmetic choice for the checkbox shape.
 */
enum class CheckboxShape {
    /**
     * Renaming an entry changes its name(), so anything stored by name stops matching.
     */
    Square,
    SimpleDiamond,
    LatticeDiamond,
    RectangleX,
    QuillCheck,
    WaxSeal,
    InkedX,
    CircleCheck,
    InkCheckFilled,
    InkCheckOutlined,
}
