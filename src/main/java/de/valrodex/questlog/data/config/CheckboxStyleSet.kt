package de.valrodex.questlog.data.config

/**
 * Three independently-assigned checkbox surfaces.
 *
 * - `objective`: the objective checkbox.
 * - `dialog`: the checkbox drawn inside dialogs.
 * - `dayViewTick`: the tick box drawn in the day view.
 */
data class CheckboxStyleSet(
    val objective: CheckboxStyle,
    val dialog: CheckboxStyle,
    val dayViewTick: CheckboxStyle
)
