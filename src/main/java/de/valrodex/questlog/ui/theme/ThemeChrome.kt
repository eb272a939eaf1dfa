package de.valrodex.questlog.ui.theme

import androidx.compose.ui.graphics.Shape

import de.valrodex.questlog.data.config.TabIndicatorStyle

/**
 * Rein kosmetische Datenfelder je Theme.
 */
data class ThemeChrome(
    val switchShape: SwitchShape = SwitchShape.Default,
    val uppercaseHeaders: Boolean = false,
    val sectionHeaderFlourish: Boolean = false,
    val selectedTabIndicator: Boolean = false,

    /** null → Theme-Default. */
    val selectedTabIndicatorOverride: TabIndicatorStyle? = null,
    val diamondSlider: Boolean = false,

    /** null → Standard-Buttonform. */
    val buttonShape: Shape? = null,

    /** Voreinstellung für den invertierten Akzent. */
    val invertedAccentDefault: Boolean = false,

    /** Hebt aktive Elemente durch Unterlegung hervor. */
    val underlayHighlight: Boolean = false,
)
