package de.valrodex.questlog.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import de.valrodex.questlog.data.config.HeaderOrnamentStyle
import de.valrodex.questlog.ui.theme.LocalThemeChrome
import de.valrodex.questlog.ui.theme.LocalThemeStyle

/**
 * Section header that — for themes with [ThemeChrome.sectionHeaderFlourish] —
 * draws short rules either side of the text plus a small theme-flavored ornament
 * (see [ResolvedThemeStyle.headerOrnament]). For all other themes it renders a plain
 * [Text], so call sites don't need to branch.
 *
 * The ornament glyphs are text characters (U+2720/2767/2712/2766); the dividing
 * rules are drawn.
 */
@Composable
fun FlourishedHeader(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
) {
    val chrome = LocalThemeChrome.current
    // Kotlin's uppercase() is locale-invariant, and the plain and flourished paths both use it.
    val displayText = if (chrome.uppercaseHeaders) text.uppercase() else text
    if (!chrome.sectionHeaderFlourish) {
        Text(displayText, style = style, color = color, modifier = modifier)
        return
    }
    // Only read on the flourish path; plain themes never consult the ornament style.
    val headerOrnamentStyle = LocalThemeStyle.current.headerOrnament
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both rules weigh 1f and split the width left after the ornaments and text, which keeps
        // the text centred. If the text fills the row, the rules shrink to zero width.
        Box(
            Modifier
                .weight(1f)
                .height(1.dp)
                .background(color.copy(alpha = 0.5f)),
        )
        Ornament(style = headerOrnamentStyle, color = color, textStyle = style, mirrored = false)
        Text(displayText, style = style, color = color)
        Ornament(style = headerOrnamentStyle, color = color, textStyle = style, mirrored = true)
        Box(
            Modifier
                .weight(1f)
                .height(1.dp)
                .background(color.copy(alpha = 0.5f)),
        )
    }
}

/** Convenience wrapper styled as the standard "theme section" label. */
@Composable
fun ThemeSectionHeader(text: String, modifier: Modifier = Modifier) {
    FlourishedHeader(
        text,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = modifier,
    )
}

@Composable
private fun Ornament(
    style: HeaderOrnamentStyle,
    color: Color,
    textStyle: TextStyle,
    mirrored: Boolean,
) {
    // Directional glyphs (❧ ✒) mirror on the right so they open toward the text.
    val mirrorable = style == HeaderOrnamentStyle.Acanthus || style == HeaderOrnamentStyle.Quill
    // The flip is a draw-time transform, so layout width and padding stay the same and only the
    // glyph is mirrored. Fleuron and MinimalCross render the same on both sides.
    val scaleMod = if (mirrored && mirrorable) Modifier.graphicsLayer(scaleX = -1f) else Modifier
    val modifier = Modifier.padding(horizontal = 8.dp).then(scaleMod)
    when (style) {
        // Takes 16dp, the same gap as a glyph's padding, so the text never touches the rules when
        // there is no ornament.
        HeaderOrnamentStyle.None -> Box(Modifier.padding(horizontal = 8.dp))
        HeaderOrnamentStyle.Fleuron ->
            Text("❦", style = textStyle, color = color, modifier = modifier)
        HeaderOrnamentStyle.Acanthus ->
            Text("❧", style = textStyle, color = color, modifier = modifier)
        HeaderOrnamentStyle.Quill ->
            Text("✒", style = textStyle, color = color, modifier = modifier)
        HeaderOrnamentStyle.MinimalCross ->
            Text("✠", style = textStyle, color = color, modifier = modifier)
    }
}
