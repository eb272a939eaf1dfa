/*
 * Defines exactly two values, Pointing_Left and Pointing_Right, for a chevron's direction.
 */
package de.valrodex.questlog.ui.components

enum class ChevronDirection {
    Pointing_Left,
    Pointing_Right
}
