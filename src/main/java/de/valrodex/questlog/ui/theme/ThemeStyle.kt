/*
 * Supplies theme styling through static composition locals and builds the ResolvedThemeStyle for a
 * theme from the appearance settings. resolveThemeStyle takes the theme's checkbox styles and
 * decides whether the accent is inverted. It then fills a style whose fields differ by theme
 * mainly in where logItemAlpha comes from. Only Parchment sets a header ornament.
 */
package de.valrodex.questlog.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

import de.valrodex.questlog.data.config.AppearanceSettings

/**
 * Without a provider, readers get a default ResolvedThemeStyle. Because this is a static local,
 * providing a new value recomposes the whole provided subtree.
 */
val LocalThemeStyle = staticCompositionLocalOf { ResolvedThemeStyle() }

/** Die aufgelöste Parchment-Palette (oder null außerhalb von Parchment). */
val LocalParchmentPaletteColors = staticCompositionLocalOf<ParchmentPaletteColors?> { null }

/** Die Zeilenfarben der Wasteland-Palette; Vorgabe ist null. */
val LocalWastelandRowColors = staticCompositionLocalOf<WastelandRowColors?> { null }

/** Das gerade aktive Theme; Vorgabe ist [Theme.Minimal]. */
val LocalActiveTheme = staticCompositionLocalOf<Theme> { Theme.Minimal }

/** Bildet `appearance` gegen das aktive [theme] auf einen Stil-Barren ab. */
fun resolveThemeStyle(theme: Theme, appearance: AppearanceSettings): ResolvedThemeStyle {
    val checkboxes = appearance.checkboxStyles[theme]
    // Ohne Nordic-Hintergrundbild gilt der Nordic-Akzent stets als invertiert.
    val nordicInverted = !appearance.nordicBackgroundImage.enabled || appearance.nordicAccentInverted
    // Example: Nordic with its background image disabled is inverted even when
    // nordicAccentInverted is false. A theme whose chrome default is true is always inverted.
    val accentInverted = theme.chrome.invertedAccentDefault ||
        (theme is Theme.Nordic && nordicInverted)
    // Minimal also reads its alpha from the Nordic image settings. Nordic uses that alpha whether
    // or not its image is enabled.
    return when (theme) {
        is Theme.Parchment ->
            ResolvedThemeStyle(
                headerOrnament = appearance.parchmentHeaderOrnament,
                objectiveCheckbox = checkboxes.objective,
                dialogCheckbox = checkboxes.dialog,
                accentInverted = accentInverted,
                logItemAlpha = appearance.parchmentBackgroundImage.logItemAlpha,
            )

        is Theme.Wasteland -> {
            // Wasteland rows stay fully opaque (1f) unless its background image is enabled.
            val wastelandImage = appearance.wastelandBackgroundImage
            ResolvedThemeStyle(
                objectiveCheckbox = checkboxes.objective,
                dialogCheckbox = checkboxes.dialog,
                accentInverted = accentInverted,
                logItemAlpha = if (wastelandImage.enabled) wastelandImage.logItemAlpha else 1f,
            )
        }

        is Theme.Nordic ->
            ResolvedThemeStyle(
                objectiveCheckbox = checkboxes.objective,
                dialogCheckbox = checkboxes.dialog,
                accentInverted = accentInverted,
                logItemAlpha = appearance.nordicBackgroundImage.logItemAlpha,
            )

        is Theme.Minimal -> ResolvedThemeStyle(
            objectiveCheckbox = checkboxes.objective,
            dialogCheckbox = checkboxes.dialog,
            accentInverted = accentInverted,
            logItemAlpha = appearance.nordicBackgroundImage.logItemAlpha,
        )
    }
}
