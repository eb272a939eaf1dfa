package de.valrodex.questlog.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

import de.valrodex.questlog.R
import de.valrodex.questlog.data.config.TabIndicatorStyle

/**
 * A visual theme. Each theme bundles its colors, typography, shapes, chrome and built-in
 * background.
 */
sealed class Theme(
    val key: String,
    val displayName: String,
) {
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
     * fromKey falls back to this theme, so it must always stay defined.
     */
    object Minimal : Theme(
        key = "minimal",
        displayName = "Minimal",
    ) {
        /**
         * Only five color roles are set. Every other role keeps the lightColorScheme default, so
         * unlike the other themes the background here is not transparent.
         */
        override val colorScheme = lightColorScheme(
            primary = EmberAccent,
            background = ParchmentLight,
            onBackground = InkDark,
            surface = ParchmentLight,
            onSurface = InkDark,
        )
        override val typography = QuestLogTypography
        /**
         * The Material defaults for shapes and chrome apply unchanged.
         */
        override val shapes = Shapes()
        override val chrome = ThemeChrome()
        override val solidBackground = ParchmentLight
    }

    object Nordic : Theme(
        key = "nordic",
        displayName = "Nordic",
    ) {
        /**
         * background is transparent so whatever is drawn beneath the content shows through. The
         * opaque fill comes from solidBackground, and the bundled image is darkened by
         * backgroundScrim.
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
         * Only the listed fields differ from the ThemeChrome defaults. widgetCornerShape takes
         * NordicChamfer even though every entry in shapes has square corners.
         */
        override val chrome = ThemeChrome(
            switchShape = SwitchShape.LatticeDiamond,
            squareWidgets = true,
            sectionHeaderRow = true,
            subtleWidgetEmber = true,
            latticeAccents = true,
            widgetCornerShape = NordicChamfer,
        )
        override val solidBackground = NordicDark
        override val defaultBackgroundResource = R.drawable.nordic_background
        /**
         * The top byte is alpha: 0xCC is 204 of 255, about 80% opacity, so a little of the image
         * still shows through.
         */
        override val backgroundScrim = Color(0xCC1A1612)
    }

    object Parchment : Theme(
        key = "parchment",
        displayName = "Parchment",
    ) {
        /**
         * Like Nordic, the background is transparent. Unlike Nordic, the error roles are also
         * mapped here, to the wax crimson and cream pair, so no default error colors appear in
         * this theme.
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
        override val shapes = Shapes(
            extraSmall = RoundedCornerShape(8.dp),
            small = RoundedCornerShape(10.dp),
            medium = RoundedCornerShape(12.dp),
            large = RoundedCornerShape(16.dp),
            extraLarge = RoundedCornerShape(20.dp),
        )
        override val chrome = ThemeChrome(
            squareWidgets = false,
            sectionHeaderRow = true,
            subtleWidgetEmber = false,
            widgetCornerShape = RoundedCornerShape(12.dp),
            sectionHeaderBrackets = false,
            asciiGlyphs = false,
        )
        override val solidBackground = ParchmentCream
        /**
         * This is the same as the inherited default and is restated only as an explicit null.
         */
        override val defaultBackgroundResource: Int? = null
        /**
         * This theme bundles no image, but the scrim is still set. Any background image shown
         * under it gets ParchmentCream laid over it, the same color as solidBackground.
         */
        override val backgroundScrim = ParchmentCream
    }

    object Wasteland : Theme(
        key = "wasteland",
        displayName = "Wasteland",
    ) {
        /**
         * Unlike Nordic and Parchment, the background is the opaque WastelandDark, not
         * transparent. The error roles reuse the dimmer phosphor instead of a separate error hue.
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
         * RectangleShape matches the 0dp corners set in shapes. Fields not listed here keep their
         * ThemeChrome defaults.
         */
        override val chrome = ThemeChrome(
            tabIndicatorStyle = TabIndicatorStyle.BracketAscii,
            widgetCornerShape = RectangleShape,
            switchShape = SwitchShape.RectangleX,
            squareWidgets = true,
            subtleWidgetEmber = true,
            sectionHeaderBrackets = true,
            asciiGlyphs = true,
        )
        override val solidBackground = WastelandDark
        override val defaultBackgroundResource = R.drawable.wasteland_background
        // Absolute black, not WastelandDark.
        override val backgroundScrim = Color.Black
    }

    companion object {
        /**
         * fromKey only searches this list, so a theme object left out of it can never be resolved
         * from its key. The order here differs from the declaration order.
         */
        val all: List<Theme> = listOf(Minimal, Nordic, Wasteland, Parchment)

        /**
         * A null or unrecognised key resolves to Minimal rather than failing. The search runs in
         * the order of all, so if two themes ever shared a key, the earlier one would always win.
         */
        fun fromKey(key: String?): Theme = all.find { it.key == key } ?: Minimal
    }
}
