/*
 * Builds Material 3 Typography sets for the app's themes. It provides an untouched default, a
 * Nordic set that switches every role to Oswald, and Wasteland and Parchment sets built by
 * functions that send each of the fifteen Material text roles through per-role helpers. Display,
 * headline and title roles are treated as headings, and body and label roles get their own
 * treatment. The Wasteland and Parchment helpers attach a zero-offset Shadow, which draws as a
 * glow centred on the glyphs. Its alpha is a fixed factor per role multiplied by a strength
 * argument and clamped to 0..1. The public vals are built once, when the file is loaded, from the
 * default arguments.
 */
package de.valrodex.questlog.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.GenericFontFamily
import androidx.compose.ui.unit.sp

import de.valrodex.questlog.R

/**
 * Plain Material defaults with no font or shadow changes.
 */
val QuestLogTypography = Typography()

/**
 * Only Normal and Bold faces are bundled, so any style weight is served from one of these two
 * files.
 */
private val OswaldFamily = FontFamily(
    Font(R.font.oswald_regular, weight = FontWeight.Normal),
    Font(R.font.oswald_bold, weight = FontWeight.Bold),
)

/**
 * Every role keeps its base size and line height through copy. Headings differ from body and label
 * roles only by the extra letter spacing.
 */
val NordicTypography = Typography().let { base ->
    Typography(
        displayLarge = base.displayLarge.oswHeading(),
        displayMedium = base.displayMedium.oswHeading(),
        displaySmall = base.displaySmall.oswHeading(),
        headlineLarge = base.headlineLarge.oswHeading(),
        headlineMedium = base.headlineMedium.oswHeading(),
        headlineSmall = base.headlineSmall.oswHeading(),
        titleLarge = base.titleLarge.oswHeading(),
        titleMedium = base.titleMedium.oswHeading(),
        titleSmall = base.titleSmall.oswHeading(),
        bodyLarge = base.bodyLarge.osw(),
        bodyMedium = base.bodyMedium.osw(),
        bodySmall = base.bodySmall.osw(),
        labelLarge = base.labelLarge.osw(),
        labelMedium = base.labelMedium.osw(),
        labelSmall = base.labelSmall.osw(),
    )
}

/**
 * Only the font family is replaced; the base weight and spacing stay as they are.
 */
private fun TextStyle.osw(): TextStyle =
    copy(fontFamily = OswaldFamily)

/**
 * The 1.5sp spacing replaces the base style's own letter spacing.
 */
private fun TextStyle.oswHeading(): TextStyle =
    copy(
        fontFamily = OswaldFamily,
        letterSpacing = 1.5.sp,
    )

/**
 * Body-text phosphor glow: tight blur, lowest alpha.
 */
private fun bodyShadow(strength: Float, glowColor: Color) = Shadow(
    color = glowColor.copy(alpha = (0.30f * strength).coerceIn(0f, 1f)),
    blurRadius = 3f,
    offset = Offset(0f, 0f),
)

/** Label glow, stronger than body text. */
private fun labelShadow(strength: Float, glowColor: Color) = Shadow(
    color = glowColor.copy(alpha = (0.45f * strength).coerceIn(0f, 1f)),
    blurRadius = 5f,
    offset = Offset(0f, 0f),
)

/**
 * Heading glow. Widest blur and highest alpha so headings stand out above the rows.
 */
private fun headingShadow(strength: Float, glowColor: Color) = Shadow(
    color = glowColor.copy(alpha = (0.70f * strength).coerceIn(0f, 1f)),
    blurRadius = 8f,
    offset = Offset(0f, 0f),
)

/**
 * The body weight is kept from the base style; only the family and the glow shadow change.
 */
private fun TextStyle.wastelandBody(strength: Float, glowColor: Color) =
    copy(fontFamily = WastelandSans, shadow = bodyShadow(strength, glowColor))

/**
 * Labels are forced to Bold with 1.5sp spacing and use the 0.45 glow factor. With strength 1 the
 * label glow alpha is 0.45; with strength 2 it is 0.90.
 */
private fun TextStyle.wastelandLabel(strength: Float, glowColor: Color) =
    copy(
        fontFamily = WastelandSans,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.5.sp,
        shadow = labelShadow(strength, glowColor),
    )

/**
 * Headings are ExtraBold with 2sp spacing and use the 0.70 factor. With strength 1 the alpha is
 * 0.70; with strength 2 the product 1.4 is clamped to 1.0; with strength 0 the glow is fully
 * transparent. Any alpha already on glowColor is replaced, not multiplied.
 */
private fun TextStyle.wastelandHeading(strength: Float, glowColor: Color) =
    copy(
        fontFamily = WastelandSans,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 2.sp,
        shadow = headingShadow(strength, glowColor),
    )

/** System sans-serif used by the Wasteland theme. */
private val WastelandSans: GenericFontFamily = FontFamily.SansSerif

/**
 * Wasteland typography whose glow shadows are tinted with [glowColor] and whose shadow alpha scales
 * with [glowStrength].
 */
fun wastelandTypography(
    glowStrength: Float = 1f,
    glowColor: Color = WastelandPhosphor,
): Typography = Typography().let { base ->
    Typography(
        displayLarge = base.displayLarge.wastelandHeading(glowStrength, glowColor),
        displayMedium = base.displayMedium.wastelandHeading(glowStrength, glowColor),
        displaySmall = base.displaySmall.wastelandHeading(glowStrength, glowColor),
        headlineLarge = base.headlineLarge.wastelandHeading(glowStrength, glowColor),
        headlineMedium = base.headlineMedium.wastelandHeading(glowStrength, glowColor),
        headlineSmall = base.headlineSmall.wastelandHeading(glowStrength, glowColor),
        titleLarge = base.titleLarge.wastelandHeading(glowStrength, glowColor),
        titleMedium = base.titleMedium.wastelandHeading(glowStrength, glowColor),
        titleSmall = base.titleSmall.wastelandHeading(glowStrength, glowColor),
        bodyLarge = base.bodyLarge.wastelandBody(glowStrength, glowColor),
        bodyMedium = base.bodyMedium.wastelandBody(glowStrength, glowColor),
        bodySmall = base.bodySmall.wastelandBody(glowStrength, glowColor),
        labelLarge = base.labelLarge.wastelandLabel(glowStrength, glowColor),
        labelMedium = base.labelMedium.wastelandLabel(glowStrength, glowColor),
        labelSmall = base.labelSmall.wastelandLabel(glowStrength, glowColor),
    )
}

/** Default static instance for places that read WastelandTypography without a style in scope. */
val WastelandTypography: Typography = wastelandTypography()

/**
 * Cinzel is used only for Parchment headings, which request Bold, so the bold file is the one
 * drawn.
 */
private val CinzelFamily = FontFamily(
    Font(R.font.cinzel_regular, weight = FontWeight.Normal),
    Font(R.font.cinzel_bold, weight = FontWeight.Bold),
)

/**
 * There is a single Normal face, so every Parchment body and label style draws from this one file,
 * whatever weight its base style carries.
 */
private val IMFellEnglishFamily = FontFamily(
    Font(R.font.im_fell_english_regular, weight = FontWeight.Normal),
)

/**
 * Sepia ink-bleed shadows: short blur, alpha scaled by strength.
 */
private fun parchmentBodyShadow(strength: Float, inkColor: Color) = Shadow(
    color = inkColor.copy(alpha = (0.35f * strength).coerceIn(0f, 1f)),
    blurRadius = 2.5f,
    offset = Offset(0f, 0f),
)

private fun parchmentLabelShadow(strength: Float, inkColor: Color) = Shadow(
    color = inkColor.copy(alpha = (0.45f * strength).coerceIn(0f, 1f)),
    blurRadius = 4f,
    offset = Offset(0f, 0f),
)

/**
 * This is the strongest Parchment shadow. With a bleed of 0.5 the heading alpha is 0.60 × 0.5 =
 * 0.30, drawn with a blur radius of 6.
 */
private fun parchmentHeadingShadow(strength: Float, inkColor: Color) = Shadow(
    color = inkColor.copy(alpha = (0.60f * strength).coerceIn(0f, 1f)),
    blurRadius = 6f,
    offset = Offset(0f, 0f),
)

/**
 * Body text uses the 0.35 factor and the tightest Parchment blur of 2.5. With a bleed of 1 the
 * alpha is 0.35; with a bleed of 3 the product 1.05 is clamped to 1.0.
 */
private fun TextStyle.parBody(strength: Float, inkColor: Color) =
    copy(fontFamily = IMFellEnglishFamily, shadow = parchmentBodyShadow(strength, inkColor))

/**
 * Headings switch to Cinzel Bold with 1.5sp spacing, which replaces each base style's own weight
 * and letter spacing.
 */
private fun TextStyle.parHeading(strength: Float, inkColor: Color) =
    copy(
        fontFamily = CinzelFamily,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.5.sp,
        shadow = parchmentHeadingShadow(strength, inkColor),
    )

/**
 * Parchment typography whose body and heading shadows are tinted with [inkColor] and whose shadow
 * alpha scales with [bodyBleed]; at 0 the shadows are fully transparent. Labels carry no shadow.
 */
fun parchmentTypography(
    bodyBleed: Float = 1f,
    inkColor: Color = ParchmentSepia,
): Typography = Typography().let { base ->
    Typography(
        displayLarge = base.displayLarge.parHeading(bodyBleed, inkColor),
        displayMedium = base.displayMedium.parHeading(bodyBleed, inkColor),
        displaySmall = base.displaySmall.parHeading(bodyBleed, inkColor),
        headlineLarge = base.headlineLarge.parHeading(bodyBleed, inkColor),
        headlineMedium = base.headlineMedium.parHeading(bodyBleed, inkColor),
        headlineSmall = base.headlineSmall.parHeading(bodyBleed, inkColor),
        titleLarge = base.titleLarge.parHeading(bodyBleed, inkColor),
        titleMedium = base.titleMedium.parHeading(bodyBleed, inkColor),
        titleSmall = base.titleSmall.parHeading(bodyBleed, inkColor),
        bodyLarge = base.bodyLarge.parBody(bodyBleed, inkColor),
        bodyMedium = base.bodyMedium.parBody(bodyBleed, inkColor),
        bodySmall = base.bodySmall.parBody(bodyBleed, inkColor),
        labelLarge = base.labelLarge.copy(
            fontFamily = IMFellEnglishFamily,
            letterSpacing = 0.5.sp,
        ),
        labelMedium = base.labelMedium.copy(
            fontFamily = IMFellEnglishFamily,
            letterSpacing = 0.5.sp,
        ),
        labelSmall = base.labelSmall.copy(
            fontFamily = IMFellEnglishFamily,
            letterSpacing = 0.5.sp,
        ),
    )
}

/** Default static instance; callers can rebuild with `parchmentTypography(bodyBleed = …)` for live intensity. */
val ParchmentTypography: Typography = parchmentTypography()
