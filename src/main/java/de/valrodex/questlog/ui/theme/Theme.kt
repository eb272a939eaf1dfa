/*
 * Defines a closed set of four visual themes and the composable that applies the active one to the
 * UI. Each theme object holds fixed defaults: a Material color scheme, typography, corner shapes,
 * a ThemeChrome of form variants, an opaque fallback fill, and an optional bundled backdrop and
 * scrim. QuestLogTheme takes a theme and the user's AppearanceSettings and layers the settings
 * over those defaults. Nordic, Wasteland and Parchment get a rebuilt color scheme, and Wasteland
 * and Parchment also get rebuilt typography. The results are published through composition locals
 * and a MaterialTheme that wraps the content. The PerTheme helpers read or replace one theme's
 * slot, so each setting can differ by theme.
 */
package de.valrodex.questlog.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.R
import de.valrodex.questlog.data.config.AppearanceSettings
import de.valrodex.questlog.data.config.CheckboxStyle
import de.valrodex.questlog.data.config.PerTheme
import de.valrodex.questlog.data.config.TabIndicatorStyle
import de.valrodex.questlog.ui.LocalDateFormat

/**
 * A visual theme. Each theme bundles its colors, typography, shapes, chrome and built-in
 * background.
 */
sealed class Theme(
    val key: String,
    val displayName: String,
) {
    /**
     * The color scheme, typography and shapes are each theme's baseline; QuestLogTheme may replace
     * the color scheme and typography before they reach MaterialTheme, but passes shapes through
     * unchanged.
     */
    abstract val colorScheme: ColorScheme
    abstract val typography: Typography
    abstract val shapes: Shapes

    /**
     * Per-theme alternates for the elements that vary in form, not just color. See [ThemeChrome].
     */
    abstract val chrome: ThemeChrome

    /**
     * The opaque fill for this theme when no background image is shown.
     */
    abstract val solidBackground: Color

    /**
     * Drawable resource bundled with this theme, or null when the theme ships without a
     * background image.
     */
    open val defaultBackgroundResource: Int? = null

    /**
     * Color laid over a background image under this theme, or null when the theme applies none.
     */
    open val backgroundScrim: Color? = null

    /**
     * Sets only five color roles and leaves the rest at lightColorScheme defaults. It keeps the
     * inherited null backdrop and scrim and uses ThemeChrome() unchanged, which matches the
     * LocalThemeChrome default.
     */
    object Minimal : Theme(
        key = "minimal",
        displayName = "Minimal",
    ) {
        override val colorScheme = lightColorScheme(
            primary = EmberAccent,
            background = ParchmentLight,
            onBackground = InkDark,
            surface = ParchmentLight,
            onSurface = InkDark,
        )
        override val typography = QuestLogTypography
        override val shapes = Shapes()
        override val chrome = ThemeChrome()
        override val solidBackground = ParchmentLight
    }

    object Nordic : Theme(
        key = "nordic",
        displayName = "Nordic",
    ) {
        /**
         * Background is Transparent, so whatever is drawn beneath content that uses the background
         * role stays visible. QuestLogTheme swaps the container and surface roles for
         * alpha-adjusted copies at runtime.
         */
        override val colorScheme = darkColorScheme(
            primary = NordicIvoryBright,
            onPrimary = NordicDark,
            primaryContainer = NordicSurface,
            onPrimaryContainer = NordicIvory,
            secondary = NordicIvory,
            onSecondary = NordicDark,
            secondaryContainer = NordicSurface,
            onSecondaryContainer = NordicIvory,
            tertiary = NordicIvory,
            onTertiary = NordicDark,
            tertiaryContainer = NordicSurface,
            onTertiaryContainer = NordicIvory,
            background = Color.Transparent,
            onBackground = NordicIvory,
            surface = NordicDark,
            onSurface = NordicIvory,
            surfaceVariant = NordicSurface,
            onSurfaceVariant = NordicIvory,
            surfaceContainer = NordicSurface,
            surfaceContainerLow = NordicSurface,
            surfaceContainerLowest = NordicDark,
            surfaceContainerHigh = NordicSurface,
            surfaceContainerHighest = NordicSurface,
            outline = NordicIvory,
            outlineVariant = NordicIvory.copy(alpha = 0.4f),
            inverseSurface = NordicIvory,
            inverseOnSurface = NordicDark,
            inversePrimary = NordicDark,
        )
        override val typography = NordicTypography
        // Hard corners.
        override val shapes = Shapes(
            extraSmall = RoundedCornerShape(0.dp),
            small = RoundedCornerShape(0.dp),
            medium = RoundedCornerShape(0.dp),
            large = RoundedCornerShape(0.dp),
            extraLarge = RoundedCornerShape(0.dp),
        )
        /**
         * Only the listed fields differ from the ThemeChrome defaults. buttonShape takes
         * NordicChamfer even though every entry in shapes has square corners.
         */
        override val chrome = ThemeChrome(
            switchShape = SwitchShape.LatticeDiamond,
            sectionHeaderFlourish = true,
            underlayHighlight = true,
            diamondSlider = true,
            buttonShape = NordicChamfer,
        )
        override val solidBackground = NordicDark
        /**
         * Bundled backdrop shipped with this theme; solidBackground is the fill when no image is
         * shown.
         */
        override val defaultBackgroundResource = R.drawable.nordic_background
        override val backgroundScrim = Color(0xCC1A1612)
    }

    object Parchment : Theme(
        key = "parchment",
        displayName = "Parchment",
    ) {
        /**
         * Also defines the error roles, reusing the wax crimson accent. QuestLogTheme replaces
         * nearly every role here with colors from the selected parchment palette, so these
         * constants mostly act as the base for that copy.
         */
        override val colorScheme = lightColorScheme(
            primary = ParchmentWaxCrimson,
            onPrimary = ParchmentCream,
            primaryContainer = ParchmentCreamDim,
            onPrimaryContainer = ParchmentSepia,
            secondary = ParchmentWaxCrimson,
            onSecondary = ParchmentCream,
            secondaryContainer = ParchmentCreamDim,
            onSecondaryContainer = ParchmentSepia,
            tertiary = ParchmentWaxCrimson,
            onTertiary = ParchmentCream,
            tertiaryContainer = ParchmentCreamDim,
            onTertiaryContainer = ParchmentSepia,
            background = Color.Transparent,
            onBackground = ParchmentSepia,
            surface = ParchmentCream,
            onSurface = ParchmentSepia,
            surfaceVariant = ParchmentCreamDim,
            onSurfaceVariant = ParchmentSepia,
            surfaceContainer = ParchmentCreamDim,
            surfaceContainerLow = ParchmentCreamDim,
            surfaceContainerLowest = ParchmentCream,
            surfaceContainerHigh = ParchmentCreamDim,
            surfaceContainerHighest = ParchmentCreamDim,
            outline = ParchmentSepia,
            outlineVariant = ParchmentSepia.copy(alpha = 0.4f),
            inverseSurface = ParchmentSepia,
            inverseOnSurface = ParchmentCream,
            inversePrimary = ParchmentCream,
            error = ParchmentWaxCrimson,
            onError = ParchmentCream,
            errorContainer = ParchmentCreamDim,
            onErrorContainer = ParchmentWaxCrimson,
        )
        override val typography = ParchmentTypography
        /**
         * Corners grow with each size step, from 8 dp for extraSmall to 20 dp for extraLarge;
         * buttonShape in chrome matches the medium 12 dp radius.
         */
        override val shapes = Shapes(
            extraSmall = RoundedCornerShape(8.dp),
            small = RoundedCornerShape(10.dp),
            medium = RoundedCornerShape(12.dp),
            large = RoundedCornerShape(16.dp),
            extraLarge = RoundedCornerShape(20.dp),
        )
        /**
         * Turns off the uppercase headers and the selected tab indicator, and keeps the header
         * flourish without the underlay highlight; all other chrome fields keep their defaults.
         */
        override val chrome = ThemeChrome(
            sectionHeaderFlourish = true,
            underlayHighlight = false,
            buttonShape = RoundedCornerShape(12.dp),
            uppercaseHeaders = false,
            selectedTabIndicator = false,
        )
        override val solidBackground = ParchmentCream
        /**
         * Declared null even though backgroundScrim below is set, so a scrim color exists with no
         * bundled image.
         */
        override val defaultBackgroundResource: Int? = null
        override val backgroundScrim = ParchmentCream
    }

    object Wasteland : Theme(
        key = "wasteland",
        displayName = "Wasteland",
    ) {
        /**
         * Every role here is overwritten in QuestLogTheme from settings.wastelandPalette, so these
         * constants apply only where theme.colorScheme is read directly instead of
         * MaterialTheme.colorScheme.
         */
        override val colorScheme = darkColorScheme(
            primary = WastelandPhosphor,
            onPrimary = WastelandDark,
            primaryContainer = WastelandSurface,
            onPrimaryContainer = WastelandPhosphor,
            secondary = WastelandPhosphor,
            onSecondary = WastelandDark,
            secondaryContainer = WastelandSurface,
            onSecondaryContainer = WastelandPhosphor,
            tertiary = WastelandPhosphor,
            onTertiary = WastelandDark,
            tertiaryContainer = WastelandSurface,
            onTertiaryContainer = WastelandPhosphor,
            background = WastelandDark,
            onBackground = WastelandPhosphor,
            surface = WastelandDark,
            onSurface = WastelandPhosphor,
            surfaceVariant = WastelandSurface,
            onSurfaceVariant = WastelandPhosphorDim,
            surfaceContainer = WastelandSurface,
            surfaceContainerLow = WastelandSurface,
            surfaceContainerLowest = WastelandDark,
            surfaceContainerHigh = WastelandSurface,
            surfaceContainerHighest = WastelandSurface,
            outline = WastelandPhosphor,
            outlineVariant = WastelandPhosphor.copy(alpha = 0.4f),
            inverseSurface = WastelandPhosphor,
            inverseOnSurface = WastelandDark,
            inversePrimary = WastelandDark,
            error = WastelandPhosphorDim,
            onError = WastelandDark,
            errorContainer = WastelandSurface,
            onErrorContainer = WastelandPhosphorDim,
        )
        override val typography = WastelandTypography
        // Hard corners.
        override val shapes = Shapes(
            extraSmall = RoundedCornerShape(0.dp),
            small = RoundedCornerShape(0.dp),
            medium = RoundedCornerShape(0.dp),
            large = RoundedCornerShape(0.dp),
            extraLarge = RoundedCornerShape(0.dp),
        )
        /**
         * Forces the bracketed ASCII tab indicator and rectangular buttons and switches, matching
         * the square-cornered shapes above.
         */
        override val chrome = ThemeChrome(
            selectedTabIndicatorOverride = TabIndicatorStyle.BracketAscii,
            buttonShape = RectangleShape,
            switchShape = SwitchShape.RectangleX,
            underlayHighlight = true,
            uppercaseHeaders = true,
            selectedTabIndicator = true,
        )
        override val solidBackground = WastelandDark
        override val defaultBackgroundResource = R.drawable.wasteland_background
        // Absolute black, not WastelandDark.
        override val backgroundScrim = Color.Black
    }

    companion object {
        /**
         * List order (Minimal, Nordic, Wasteland, Parchment) differs from declaration order; any
         * picker that iterates this list shows themes in this order.
         */
        val all: List<Theme> = listOf(Minimal, Nordic, Wasteland, Parchment)

        /**
         * Matching is exact and case-sensitive, so a null, unknown or differently cased key falls
         * back to Minimal. For example, "nordic" yields Nordic, but "Nordic" yields Minimal.
         */
        fun fromKey(key: String?): Theme = all.find { it.key == key } ?: Minimal
    }
}

/**
 * Static local: the default ThemeChrome() is what readers get outside QuestLogTheme, and a changed
 * value recomposes the whole subtree below the provider, not just the readers.
 */
val LocalThemeChrome = staticCompositionLocalOf { ThemeChrome() }

/** Maps the checkbox-style setting to the shape the UI renders. */
fun CheckboxStyle.toShape(): CheckboxShape = when (this) {
    // One-to-one mapping with no else branch, so the when must stay exhaustive; adding a
    // CheckboxStyle constant requires a matching branch here.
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
operator fun <T> PerTheme<T>.get(theme: Theme): T = when (theme) {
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
    // For Nordic, only the container and surface roles change; each takes a base color with an
    // alpha read from settings and clamped to 0..1. appHeaderAlpha drives surface, dropdownAlpha
    // drives surfaceVariant, the surface-container ladder and surfaceDim, the chip alpha drives
    // the secondary and tertiary containers, and the FAB alpha drives primaryContainer. For
    // example, a stored fabAlpha of 1.4 clamps to 1, which gives an opaque primaryContainer.
    val resolvedColorScheme: ColorScheme = if (theme is Theme.Nordic) {
        val decoAppHeaderAlpha = settings.nordicBackgroundImage.appHeaderAlpha.coerceIn(0f, 1f)
        val listSurfaceAlpha = settings.nordicBackgroundImage.dropdownAlpha.coerceIn(0f, 1f)
        val inboxHeroAlpha = settings.nordicSelectedChipAlpha.coerceIn(0f, 1f)
        val fabAlpha = settings.nordicFabAlpha.coerceIn(0f, 1f)
        theme.colorScheme.copy(
            primaryContainer = NordicSurface.copy(alpha = fabAlpha),
            secondaryContainer = NordicSurface.copy(alpha = inboxHeroAlpha),
            tertiaryContainer = NordicSurface.copy(alpha = inboxHeroAlpha),
            surface = NordicDark.copy(alpha = decoAppHeaderAlpha),
            surfaceVariant = NordicSurface.copy(alpha = listSurfaceAlpha),
            surfaceContainerHigh = NordicSurface.copy(alpha = listSurfaceAlpha),
            surfaceContainerHighest = NordicSurface.copy(alpha = listSurfaceAlpha),
            surfaceContainerLow = NordicSurface.copy(alpha = listSurfaceAlpha),
            surfaceContainerLowest = NordicSurface.copy(alpha = listSurfaceAlpha),
            surfaceDim = NordicDark.copy(alpha = listSurfaceAlpha),
        )
    } else if (theme is Theme.Wasteland) {
        // Phosphor: the active palette drives a monochrome scheme.
        val wlPalette = settings.wastelandPalette.colors()
        // When the Wasteland backdrop image is off, both alphas are forced to 1 whatever is
        // stored, so surfaces stay opaque.
        val hasImage = settings.wastelandBackgroundImage.enabled
        val appBarAlpha = if (hasImage) settings.wastelandBackgroundImage.appHeaderAlpha.coerceIn(0f, 1f) else 1f
        val surfaceAlpha = if (hasImage) settings.wastelandBackgroundImage.dropdownAlpha.coerceIn(0f, 1f) else 1f
        // Background is shifted from dark toward bright by the tint slider; it goes transparent when a backdrop image is on.
        val tintedBg = lerp(
            wlPalette.dark,
            wlPalette.bright,
            settings.wastelandPhosphor.tint.coerceIn(0f, 1f)
        )
        // Example: with tint 0.25, tintedBg sits a quarter of the way from palette dark to bright.
        // Out-of-range tints clamp, so 1.5 gives pure bright. When an image is enabled, the tint
        // is ignored here and background, surfaceDim and (apart from the app-bar alpha) surface
        // show through.
        val wlBg = if (hasImage) Color.Transparent else tintedBg
        // The whole scheme is built from three palette colors, giving a monochrome look. dark is
        // used for "on" roles over bright fills, and bright at 0.65 alpha stands in for the
        // variant and error text so those read dimmer than primary text.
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
        // Unlike Wasteland, the app-header alpha here applies whether or not a backdrop image is
        // enabled, and background stays Transparent in every case.
        val pcPalette = settings.parchmentPalette.colors()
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
        // Minimal ignores appearance settings for colors; its fixed scheme is used as is.
        theme.colorScheme
    }
    // Wasteland and Parchment build parameterized type sets (glow / ink bleed), rebuilt only
    // when their inputs change. Other themes use the static set.
    val resolvedTypography = if (theme is Theme.Wasteland) {
        // Glow is clamped to 0..2. Keying remember on both glow and the bright palette color means
        // a palette switch also rebuilds the type set, because its text color is baked in.
        val glow = settings.wastelandPhosphor.glow.coerceIn(0f, 2f)
        val bvPalette = settings.wastelandPalette.colors().bright
        remember(glow, bvPalette) { wastelandTypography(glow, bvPalette) }
    } else if (theme is Theme.Parchment) {
        // Ink bleed is clamped to 0..3 and paired with the palette's ink color as the remember
        // keys, for the same reason as the Wasteland branch.
        val bleed = settings.parchmentInkBleed.coerceIn(0f, 3f)
        val inkColor = settings.parchmentPalette.colors().ink
        remember(bleed, inkColor) { parchmentTypography(bleed, inkColor) }
    } else {
        // Minimal and Nordic fall through to their static type sets, with no remember needed.
        theme.typography
    }
    val themeStyle = resolveThemeStyle(theme, settings)
    // The palette is provided only under Parchment; everywhere else LocalParchmentPaletteColors
    // carries null, so readers must handle that case.
    val resolvedParchmentPalette = if (theme is Theme.Parchment) {
        settings.parchmentPalette.colors()
    } else {
        null
    }
    // The second argument repeats the tint lerp used for tintedBg but is never replaced by
    // Transparent, so the row colors get the tinted color even while a backdrop image is enabled.
    val activeWastelandRowColors = if (theme is Theme.Wasteland) {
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
        // Under non-Wasteland themes the row-colors local is null.
        null
    }
    // Per-theme text size: scales the ambient fontScale so every sp-based size grows or shrinks with it.
    val baseDensity = LocalDensity.current
    // The per-theme factor is clamped to 0.7..1.6 and multiplied into the ambient fontScale while
    // pixel density stays the same, so dp sizes are unaffected. Example: a system fontScale of
    // 1.15 with a factor of 1.2 gives 1.38, and a stored factor of 2.0 clamps to 1.6, giving 1.84.
    val sizeFactor = settings.fontScale.get(theme).coerceIn(0.7f, 1.6f)
    val themedDensity = Density(baseDensity.density, baseDensity.fontScale * sizeFactor)
    // The locals wrap MaterialTheme, so content sees both the app locals and Material's values.
    // Because LocalDensity is replaced here, every sp size inside, including MaterialTheme's
    // typography, uses the themed font scale. The date format is also picked per theme.
    CompositionLocalProvider(
        LocalActiveTheme provides theme,
        LocalThemeChrome provides theme.chrome,
        LocalThemeStyle provides themeStyle,
        LocalParchmentPaletteColors provides resolvedParchmentPalette,
        LocalWastelandRowColors provides activeWastelandRowColors,
        LocalDensity provides themedDensity,
        LocalDateFormat provides settings.dateFormat.get(theme)
    ) {
        // Shapes come straight from the theme object; no appearance setting changes corner shapes.
        MaterialTheme(
            colorScheme = resolvedColorScheme,
            shapes = theme.shapes,
            typography = resolvedTypography,
            content = content
        )
    }
}
