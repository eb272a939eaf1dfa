/*
 * Turns the active theme and appearance settings into one backdrop description: an optional
 * drawable to draw behind content, the solid background and content color that apply, a scrim
 * color, and one color for each Wasteland CRT effect. A Wasteland or Parchment palette is resolved
 * only for its own theme and overrides that theme's colors. Every other theme falls back to its
 * solidBackground and colorScheme.onSurface.
 */
package de.valrodex.questlog.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import de.valrodex.questlog.R
import de.valrodex.questlog.data.config.AppearanceSettings
import de.valrodex.questlog.data.config.NordicBackground

/**
 * Aufgelöste Hintergrund-Parameter des aktiven Themes: optionales
 * Hintergrundbild, wirksame Flächen- und Textfarbe, Scrim sowie die
 * Farben der Wasteland-CRT-Effekte (Scanlines, Rauschen, Statik).
 * Ein deaktivierter Effekt hat die Farbe null.
 */
data class ThemeBackdropParams(
    val backgroundOverride: Int?,
    val wastelandBright: Color?,
    val effectiveSolidBackground: Color,
    val effectiveOnSurface: Color,
    val scrimColor: Color?,
    val canvasScanlineColor: Color?,
    val noiseColor: Color?,
    val staticColor: Color?,
)

@Composable
fun rememberThemeBackdropParams(activeTheme: Theme, appearance: AppearanceSettings): ThemeBackdropParams {
    val backgroundOverride = if (activeTheme is Theme.Nordic) {
        // Nordic always gets an image from this exhaustive when, whether or not any image toggle
        // is set, so every new NordicBackground entry needs a mapping here to compile.
        when (appearance.nordicBackground) {
            NordicBackground.Lofoten -> R.drawable.nordic_background
            NordicBackground.Rocky -> R.drawable.nordic_background_rocky
            NordicBackground.Bw -> R.drawable.nordic_background_bw
            NordicBackground.Snow -> R.drawable.nordic_background_snow
            NordicBackground.Fog -> R.drawable.nordic_background_fog
            NordicBackground.Yosemite -> R.drawable.nordic_background_yosemite
        }
    } else if (activeTheme is Theme.Parchment && appearance.parchmentBackgroundImage.enabled) {
        drawableRes(appearance.parchmentImageVariant)
    } else {
        null
    }
    /**
     * Null for every theme but Wasteland, which lets the elvis chains below fall through to the
     * Parchment palette or the theme defaults.
     */
    val wastelandPalette = (activeTheme as? Theme.Wasteland)?.let { appearance.wastelandPalette.colors() }
    val wastelandBright = wastelandPalette?.bright
    val parchmentPalette = (activeTheme as? Theme.Parchment)?.let { appearance.parchmentPalette.colors() }
    /**
     * Example: Parchment gives paper as background and scrim, ink as the content color, and null
     * for all three effects. Wasteland with only scanlines enabled gives dark as background,
     * bright as content and scanline color, and null noise and static colors.
     */
    return ThemeBackdropParams(
        backgroundOverride = backgroundOverride,
        wastelandBright = wastelandBright,
        // Wasteland- bzw. Parchment-Palette übersteuern die Theme-Farben.
        effectiveSolidBackground = wastelandPalette?.dark
            ?: parchmentPalette?.paper
            ?: activeTheme.solidBackground,
        effectiveOnSurface = wastelandPalette?.bright
            ?: parchmentPalette?.ink
            ?: activeTheme.colorScheme.onSurface,
        scrimColor = parchmentPalette?.paper,
        canvasScanlineColor = wastelandBright
            ?.takeIf { activeTheme is Theme.Wasteland && appearance.wastelandCrt.scanlines.enabled },
        noiseColor = wastelandBright
            ?.takeIf { activeTheme is Theme.Wasteland && appearance.wastelandCrt.noise.enabled },
        staticColor = wastelandBright
            ?.takeIf { activeTheme is Theme.Wasteland && appearance.wastelandCrt.staticTexture.enabled },
    )
}
