package de.valrodex.questlog.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import de.valrodex.questlog.data.config.AppearanceSettings
import de.valrodex.questlog.data.config.CheckboxStyle
import de.valrodex.questlog.data.config.PerTheme
import de.valrodex.questlog.ui.LocalDateFormat

/**
 * A static local, so a new chrome value recomposes the whole subtree below the provider. Without a
 * provider, the default ThemeChrome() is used.
 */
val LocalThemeChrome = staticCompositionLocalOf { ThemeChrome() }

/** Maps the checkbox-style setting to the shape the UI renders. */
fun CheckboxStyle.toShape(): CheckboxShape = when (this) {
    CheckboxStyle.Square -> CheckboxShape.Square
    CheckboxStyle.RectangleX -> CheckboxShape.RectangleX
    CheckboxStyle.QuillCheck -> CheckboxShape.QuillCheck
    CheckboxStyle.InkedX -> CheckboxShape.InkedX
    CheckboxStyle.SimpleDiamond -> CheckboxShape.SimpleDiamond
    CheckboxStyle.LatticeDiamond -> CheckboxShape.LatticeDiamond
    CheckboxStyle.CircleCheck -> CheckboxShape.CircleCheck
    CheckboxStyle.InkCheckFilled -> CheckboxShape.InkCheckFilled
    CheckboxStyle.InkCheckOutlined -> CheckboxShape.InkCheckOutlined
    CheckboxStyle.WaxSeal -> CheckboxShape.WaxSeal
}

/** Reads the per-theme value for [theme]. */
fun <T> PerTheme<T>.get(theme: Theme): T = when (theme) {
    is Theme.Minimal -> minimal
    is Theme.Nordic -> nordic
    is Theme.Wasteland -> wasteland
    is Theme.Parchment -> parchment
}

/** Returns a copy with [theme]'s slot set to [value]; other themes' values are untouched. */
fun <T> PerTheme<T>.with(theme: Theme, value: T): PerTheme<T> = when (theme) {
    is Theme.Minimal -> copy(minimal = value)
    is Theme.Nordic -> copy(nordic = value)
    is Theme.Wasteland -> copy(wasteland = value)
    is Theme.Parchment -> copy(parchment = value)
}

/**
 * Wraps content with app + Material themes. [theme] selects the palette, type and
 * shape system; [settings] carries the user's per-theme appearance overrides, which are
 * layered over the theme's [ColorScheme], typography and style here.
 */
@Composable
fun QuestLogTheme(
    theme: Theme = Theme.Minimal,
    settings: AppearanceSettings = AppearanceSettings(),
    content: @Composable () -> Unit,
) {
    val resolvedColorScheme: ColorScheme = if (theme is Theme.Nordic) {
        // Unlike Wasteland, these alphas apply whether or not the Nordic image is enabled. Every
        // alpha is clamped to 0..1 before it is passed to Color.copy.
        val decoAppHeaderAlpha = settings.nordicBackgroundImage.appHeaderAlpha.coerceIn(0f, 1f)
        val listSurfaceAlpha = settings.nordicBackgroundImage.dropdownAlpha.coerceIn(0f, 1f)
        val inboxHeroAlpha = settings.nordicSelectedChipAlpha.coerceIn(0f, 1f)
        val fabAlpha = settings.nordicFabAlpha.coerceIn(0f, 1f)
        theme.colorScheme.copy(
            primaryContainer = nordicSurface.copy(alpha = fabAlpha),
            secondaryContainer = nordicSurface.copy(alpha = inboxHeroAlpha),
            tertiaryContainer = nordicSurface.copy(alpha = inboxHeroAlpha),
            surface = nordicDark.copy(alpha = decoAppHeaderAlpha),
            surfaceVariant = nordicSurface.copy(alpha = listSurfaceAlpha),
            surfaceContainerHigh = nordicSurface.copy(alpha = listSurfaceAlpha),
            surfaceContainerHighest = nordicSurface.copy(alpha = listSurfaceAlpha),
            surfaceContainerLow = nordicSurface.copy(alpha = listSurfaceAlpha),
            surfaceContainerLowest = nordicSurface.copy(alpha = listSurfaceAlpha),
            surfaceDim = nordicDark.copy(alpha = listSurfaceAlpha),
        )
    } else if (theme is Theme.Wasteland) {
        // Phosphor: the active palette drives a monochrome scheme.
        val wlPalette = settings.wastelandPalette.colors()
        val hasImage = settings.wastelandBackgroundImage.enabled
        // The image alphas apply only while the image is enabled. Without it, app bar and surfaces
        // stay fully opaque.
        val appBarAlpha = if (hasImage) settings.wastelandBackgroundImage.appHeaderAlpha.coerceIn(0f, 1f) else 1f
        val surfaceAlpha = if (hasImage) settings.wastelandBackgroundImage.dropdownAlpha.coerceIn(0f, 1f) else 1f
        // Background is shifted from dark toward bright by the tint slider; it goes transparent when a backdrop image is on.
        val tintedBg = lerp(
            wlPalette.dark,
            wlPalette.bright,
            settings.wastelandPhosphor.tint.coerceIn(0f, 1f)
        )
        // With a backdrop image, the background goes fully transparent so the image shows through.
        // Otherwise the tinted color is opaque.
        val wlBg = if (hasImage) Color.Transparent else tintedBg
        theme.colorScheme.copy(
            primary = wlPalette.bright,
            onPrimary = wlPalette.dark,
            primaryContainer = wlPalette.surface,
            onPrimaryContainer = wlPalette.bright,
            inversePrimary = wlPalette.dark,
            secondary = wlPalette.bright,
            onSecondary = wlPalette.dark,
            secondaryContainer = wlPalette.surface,
            onSecondaryContainer = wlPalette.bright,
            tertiary = wlPalette.bright,
            onTertiary = wlPalette.dark,
            tertiaryContainer = wlPalette.surface,
            onTertiaryContainer = wlPalette.bright,
            background = wlBg,
            onBackground = wlPalette.bright,
            surface = if (hasImage) wlPalette.dark.copy(alpha = appBarAlpha) else wlBg,
            onSurface = wlPalette.bright,
            surfaceVariant = wlPalette.surface.copy(alpha = surfaceAlpha),
            onSurfaceVariant = wlPalette.bright.copy(alpha = 0.65f),
            inverseSurface = wlPalette.bright,
            inverseOnSurface = wlPalette.dark,
            error = wlPalette.bright.copy(alpha = 0.65f),
            onError = wlPalette.dark,
            errorContainer = wlPalette.surface,
            onErrorContainer = wlPalette.bright.copy(alpha = 0.65f),
            outline = wlPalette.bright,
            outlineVariant = wlPalette.bright.copy(alpha = 0.4f),
            surfaceContainerHigh = wlPalette.surface.copy(alpha = surfaceAlpha),
            surfaceContainerHighest = wlPalette.surface.copy(alpha = surfaceAlpha),
            surfaceContainerLow = wlPalette.surface.copy(alpha = surfaceAlpha),
            surfaceContainerLowest = wlPalette.surface.copy(alpha = surfaceAlpha),
            surfaceDim = wlBg,
        )
    } else if (theme is Theme.Parchment) {
        val pcPalette = settings.parchmentPalette.colors()
        // Parchment always has a transparent background, and its app bar alpha applies
        // unconditionally.
        val appBarAlpha = settings.parchmentBackgroundImage.appHeaderAlpha.coerceIn(0f, 1f)
        theme.colorScheme.copy(
            primary = pcPalette.accent,
            onPrimary = pcPalette.paper,
            primaryContainer = pcPalette.surface,
            onPrimaryContainer = pcPalette.ink,
            inversePrimary = pcPalette.paper,
            secondary = pcPalette.accent,
            onSecondary = pcPalette.paper,
            secondaryContainer = pcPalette.surface,
            onSecondaryContainer = pcPalette.ink,
            tertiary = pcPalette.accent,
            onTertiary = pcPalette.paper,
            tertiaryContainer = pcPalette.surface,
            onTertiaryContainer = pcPalette.ink,
            background = Color.Transparent,
            onBackground = pcPalette.ink,
            surface = pcPalette.paper.copy(alpha = appBarAlpha),
            onSurface = pcPalette.ink,
            surfaceVariant = pcPalette.surface,
            onSurfaceVariant = pcPalette.ink,
            inverseSurface = pcPalette.ink,
            inverseOnSurface = pcPalette.paper,
            error = pcPalette.accent,
            onError = pcPalette.paper,
            errorContainer = pcPalette.surface,
            onErrorContainer = pcPalette.accent,
            outline = pcPalette.ink,
            outlineVariant = pcPalette.ink.copy(alpha = 0.4f),
            surfaceContainerHigh = pcPalette.surface,
            surfaceContainerHighest = pcPalette.surface,
            surfaceContainerLow = pcPalette.surface,
            surfaceContainerLowest = pcPalette.surface,
            surfaceDim = pcPalette.paper,
        )
    } else {
        theme.colorScheme
    }
    // Wasteland and Parchment build parameterized type sets (glow / ink bleed), rebuilt only
    // when their inputs change. Other themes use the static set.
    val resolvedTypography = if (theme is Theme.Wasteland) {
        val glow = settings.wastelandPhosphor.glow.coerceIn(0f, 2f)
        val bvPalette = settings.wastelandPalette.colors().bright
        // Keyed on glow and the bright color, so the type set is rebuilt only when one of them
        // changes. Glow is clamped to 0–2 first.
        remember(glow, bvPalette) { wastelandTypography(glow, bvPalette) }
    } else if (theme is Theme.Parchment) {
        val bleed = settings.parchmentInkBleed.coerceIn(0f, 3f)
        val inkColor = settings.parchmentPalette.colors().ink
        // Same as Wasteland: rebuilt only when bleed (clamped to 0–3) or the ink color changes.
        remember(bleed, inkColor) { parchmentTypography(bleed, inkColor) }
    } else {
        theme.typography
    }
    // Resolved on every composition, with no remember, unlike the typography sets.
    val themeStyle = resolveThemeStyle(theme, settings)
    // Null for every other theme, so readers of this local must handle its absence.
    val resolvedParchmentPalette = if (theme is Theme.Parchment) {
        settings.parchmentPalette.colors()
    } else {
        null
    }
    // Null unless Wasteland is active. It carries the palette, the tinted shade and the
    // rowUnderlay setting together.
    val activeWastelandRowColors = if (theme is Theme.Wasteland) {
        // This tint interpolation must match tintedBg above, so row underlays share the background
        // shade. For example, a tint of 0.25 gives a color a quarter of the way from dark to
        // bright.
        settings.wastelandPalette.colors().let { wp ->
            WastelandRowColors(
                wp,
                lerp(
                    wp.dark,
                    wp.bright,
                    settings.wastelandPhosphor.tint.coerceIn(0f, 1f)
                ),
                settings.wastelandPhosphor.rowUnderlay
            )
        }
    } else {
        null
    }
    // Per-theme text size: scales the ambient fontScale so every sp-based size grows or shrinks with it.
    val baseDensity = LocalDensity.current
    // Clamped to 0.7–1.6 so a stored value can't shrink or enlarge text beyond that range.
    val sizeFactor = settings.fontScale.get(theme).coerceIn(0.7f, 1.6f)
    // Only fontScale is multiplied, so sp text sizes change while dp layout stays put. For
    // example, a system fontScale of 1.2 with a factor of 1.5 gives 1.8.
    val themedDensity = Density(baseDensity.density, baseDensity.fontScale * sizeFactor)
    CompositionLocalProvider(
        LocalActiveTheme provides theme,
        LocalThemeChrome provides theme.chrome,
        LocalThemeStyle provides themeStyle,
        LocalParchmentPaletteColors provides resolvedParchmentPalette,
        LocalWastelandRowColors provides activeWastelandRowColors,
        LocalDensity provides themedDensity,
        LocalDateFormat provides settings.dateFormat.get(theme)
    ) {
        // Nested inside the provider so MaterialTheme and all content read the scaled density and
        // the theme locals.
        MaterialTheme(
            colorScheme = resolvedColorScheme,
            shapes = theme.shapes,
            typography = resolvedTypography,
            content = content
        )
    }
}
