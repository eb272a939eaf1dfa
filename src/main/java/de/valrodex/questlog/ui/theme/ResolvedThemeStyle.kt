package de.valrodex.questlog.ui.theme

import de.valrodex.questlog.data.config.CheckboxStyle
import de.valrodex.questlog.data.config.HeaderOrnamentStyle

/**
 * Per-theme cosmetic styling: header ornament, checkbox styles, accent inversion
 * and the alpha used for log items.
 */
data class ResolvedThemeStyle(
    val headerOrnament: HeaderOrnamentStyle = HeaderOrnamentStyle.None,
    val objectiveCheckbox: CheckboxStyle = CheckboxStyle.LatticeDiamond,
    val dialogCheckbox: CheckboxStyle = CheckboxStyle.LatticeDiamond,
    val accentInverted: Boolean = false,
    val logItemAlpha: Float = 0.5f,
)
