/*
 * Holds every appearance preference of the app as one immutable value, with each setting's default
 * written as a constructor default. Some settings belong to one theme by their prefix, while
 * others are kept for all four themes at once in a PerTheme value. withThemeDefaults returns a
 * modified copy rather than changing the object, so callers must keep the returned instance. It
 * rebuilds the defaults from the no-argument constructor each time.
 */
package de.valrodex.questlog.data.config

/**
 * Fields prefixed with a theme name only matter to that theme. The PerTheme fields carry a
 * separate value for minimal, nordic, wasteland and parchment, so one setting can differ per
 * theme. The alpha and ink-bleed floats are documented as running from 0 to 1, but the constructor
 * does not check that range.
 */
data class AppearanceSettings(
    val theme: String = DEFAULT_THEME,
    val nordicBackground: NordicBackground = NordicBackground.Rocky,
    val nordicBackgroundPositions: Map<NordicBackground, Float> = DEFAULT_NORDIC_BACKGROUND_POSITIONS,
    val wastelandBackgroundImage: BackgroundImageOptions = BackgroundImageOptions(
        enabled = true,
        overlayAlpha = 0.6f,
    ),
    val wastelandPalette: WastelandPalette = WastelandPalette.Green,
    val wastelandPhosphor: WastelandPhosphor = WastelandPhosphor(),
    val wastelandCrt: WastelandCrt = WastelandCrt(),
    val nordicBackgroundImage: BackgroundImageOptions = BackgroundImageOptions(
        enabled = true,
        overlayAlpha = 0.55f,
    ),
    /** 0=completely transparent, 1=fully opaque selected chip in Nordic theme. */
    val nordicSelectedChipAlpha: Float = 0.8f,
    /** 0=completely transparent, 1=fully opaque FAB in Nordic theme. */
    val nordicFabAlpha: Float = 0.8f,
    val checkboxStyles: PerTheme<CheckboxStyleSet> = PerTheme(
        minimal = CheckboxStyleSet(
            objective = CheckboxStyle.Square,
            dialog = CheckboxStyle.Square,
            dayViewTick = CheckboxStyle.CircleCheck,
        ),
        nordic = CheckboxStyleSet(
            objective = CheckboxStyle.SimpleDiamond,
            dialog = CheckboxStyle.LatticeDiamond,
            dayViewTick = CheckboxStyle.CircleCheck,
        ),
        wasteland = CheckboxStyleSet(
            objective = CheckboxStyle.RectangleX,
            dialog = CheckboxStyle.RectangleX,
            dayViewTick = CheckboxStyle.RectangleX,
        ),
        parchment = CheckboxStyleSet(
            objective = CheckboxStyle.WaxSeal,
            dialog = CheckboxStyle.QuillCheck,
            dayViewTick = CheckboxStyle.WaxSeal
        ),
    ),
    val nordicAccentInverted: Boolean = true,
    val parchmentPalette: ParchmentPalette = ParchmentPalette.AgedManuscript,
    /** Texture image used for the parchment surface. */
    val parchmentImageVariant: ParchmentImageVariant = ParchmentImageVariant.AgedManuscript,
    /** 0 = crisp text, 1 = strong ink bleed. */
    val parchmentInkBleed: Float = 1f,
    val parchmentBackgroundImage: BackgroundImageOptions = BackgroundImageOptions(
        enabled = true,
        overlayAlpha = 0.3f,
    ),
    val dateFormat: PerTheme<DateFormatStyle> = PerTheme(
        minimal = DateFormatStyle.SystemMedium,
        nordic = DateFormatStyle.DayMonthYear,
        wasteland = DateFormatStyle.MilitaryShort,
        parchment = DateFormatStyle.SystemLong,
    ),
    val fontScale: PerTheme<Float> = PerTheme(
        minimal = 1f, nordic = 1f, wasteland = 1f, parchment = 1f,
    ),
    /** Ornament style of the Parchment day-view header. */
    val parchmentHeaderOrnament: HeaderOrnamentStyle = HeaderOrnamentStyle.Fleuron,
    val dayViewDividers: PerTheme<Boolean> = PerTheme(
        minimal = true, nordic = true, wasteland = true, parchment = false,
    ),
) {
    /** Resets the settings that belong to the given theme to their defaults; other themes keep theirs. */
    fun withThemeDefaults(themeKey: String): AppearanceSettings {
        // A fresh instance built only from the parameter defaults serves as the reference, so the
        // values written in the constructor are the only place defaults are defined. For example,
        // a stored nordicFabAlpha of 0.3 becomes 0.8 after resetting "nordic".
        val defaults = AppearanceSettings()
        // The key must match one of the four lowercase names exactly; any other string returns
        // this same instance unchanged. The theme field itself is never reset here. Theme-prefixed
        // fields are taken whole from the defaults. For the PerTheme fields, only the slot named
        // after the theme is replaced, and the other three slots keep the caller's values. For
        // example, resetting "nordic" when dateFormat has a custom value for parchment sets nordic
        // back to DayMonthYear and keeps the parchment value. The "minimal" branch touches only
        // PerTheme slots, because no field is prefixed with minimal. Adding a new theme-specific
        // field means adding it to the matching branch, or a reset will leave it unchanged.
        return when (themeKey) {
            "nordic" -> copy(
                nordicBackground = defaults.nordicBackground,
                nordicBackgroundPositions = defaults.nordicBackgroundPositions,
                nordicBackgroundImage = defaults.nordicBackgroundImage,
                nordicSelectedChipAlpha = defaults.nordicSelectedChipAlpha,
                nordicFabAlpha = defaults.nordicFabAlpha,
                nordicAccentInverted = defaults.nordicAccentInverted,
                checkboxStyles = checkboxStyles.copy(nordic = defaults.checkboxStyles.nordic),
                dateFormat = dateFormat.copy(nordic = defaults.dateFormat.nordic),
                fontScale = fontScale.copy(nordic = defaults.fontScale.nordic),
                dayViewDividers = dayViewDividers.copy(nordic = defaults.dayViewDividers.nordic),
            )
            "parchment" -> copy(
                checkboxStyles = checkboxStyles.copy(parchment = defaults.checkboxStyles.parchment),
                parchmentPalette = defaults.parchmentPalette,
                parchmentImageVariant = defaults.parchmentImageVariant,
                parchmentInkBleed = defaults.parchmentInkBleed,
                parchmentBackgroundImage = defaults.parchmentBackgroundImage,
                dateFormat = dateFormat.copy(parchment = defaults.dateFormat.parchment),
                fontScale = fontScale.copy(parchment = defaults.fontScale.parchment),
                parchmentHeaderOrnament = defaults.parchmentHeaderOrnament,
                dayViewDividers = dayViewDividers.copy(parchment = defaults.dayViewDividers.parchment),
            )
            "minimal" -> copy(
                checkboxStyles = checkboxStyles.copy(minimal = defaults.checkboxStyles.minimal),
                dateFormat = dateFormat.copy(minimal = defaults.dateFormat.minimal),
                fontScale = fontScale.copy(minimal = defaults.fontScale.minimal),
                dayViewDividers = dayViewDividers.copy(minimal = defaults.dayViewDividers.minimal),
            )
            "wasteland" -> copy(
                wastelandBackgroundImage = defaults.wastelandBackgroundImage,
                wastelandPalette = defaults.wastelandPalette,
                wastelandPhosphor = defaults.wastelandPhosphor,
                wastelandCrt = defaults.wastelandCrt,
                checkboxStyles = checkboxStyles.copy(wasteland = defaults.checkboxStyles.wasteland),
                dateFormat = dateFormat.copy(wasteland = defaults.dateFormat.wasteland),
                fontScale = fontScale.copy(wasteland = defaults.fontScale.wasteland),
                dayViewDividers = dayViewDividers.copy(wasteland = defaults.dayViewDividers.wasteland),
            )
            else -> this
        }
    }

    // Holds the theme key that a new AppearanceSettings starts with.
    companion object {
        /**
         * It is also one of the keys withThemeDefaults recognises, so the starting theme can be
         * reset like the others.
         */
        const val DEFAULT_THEME = "parchment"
    }
}
