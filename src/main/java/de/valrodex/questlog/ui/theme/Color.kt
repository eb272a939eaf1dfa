package de.valrodex.questlog.ui.theme

import androidx.compose.ui.graphics.Color

// Parchment palette: cream paper, dark ink, ember accent
internal val ParchmentLight = Color(0xFFF4E9CE)
/**
 * Values are ARGB; the leading FF is full opacity.
 */
internal val InkDark = Color(0xFF1E1A14)
internal val EmberAccent = Color(0xFFB45A2A)

// Nordic palette
internal val NordicDark = Color(0xFF1A1612)
internal val NordicSurface = Color(0xFF252119)
internal val NordicIvory = Color(0xFFD5C9AC)
internal val NordicIvoryBright = Color(0xFFEDE3C8)

// Wasteland palette
internal val WastelandDark = Color(0xFF050B05)
internal val WastelandSurface = Color(0xFF0C1A0A)
internal val WastelandPhosphor = Color(0xFF00FE0A)
internal val WastelandPhosphorDim = Color(0xFF0A8810)

// Parchment cream variants
internal val ParchmentCream = Color(0xFFF0E0BD)
/**
 * Same four values as agedManuscript in ParchmentPaletteColorTable; edit both together to keep
 * them matching.
 */
internal val ParchmentCreamDim = Color(0xFFE6D2A6)
internal val ParchmentSepia = Color(0xFF3A2818)

// Wax seal red accent
internal val ParchmentWaxCrimson = Color(0xFF8B2F2A)
