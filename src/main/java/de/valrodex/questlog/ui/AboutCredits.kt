/*
 * Holds project and license links as constants and groups attribution records into font, icon and
 * image lists. Each entry pairs a work with its author, a license label and the link for that
 * license. The three lists are joined in a fixed order into one combined list, so readers of that
 * list see fonts first, then icons, then images.
 */
package de.valrodex.questlog.ui

/**
 * Project links are compile-time string constants, so they can be used wherever a constant
 * expression is required.
 */
const val SOURCE_URL = "https://code.example/questlog"
const val ISSUES_URL = "https://code.example/questlog/-/issues"
const val FDROID_URL = "https://f-droid.org/packages/de.valrodex.questlog/"

/** OSS license texts */
const val GPL_URL = "https://www.gnu.org/licenses/gpl-3.0.html"
const val APACHE_URL = "https://www.apache.org/licenses/LICENSE-2.0"

/**
 * Several entries share one license constant, so changing a URL here updates every credit that
 * points at it.
 */
const val OFL_URL = "https://spdx.org/licenses/OFL-1.1.html"
const val CC0_URL = "https://creativecommons.org/publicdomain/zero/1.0/"
const val CC_BY_2_URL = "https://creativecommons.org/licenses/by/2.0/"
const val CC_BY_3_URL = "https://creativecommons.org/licenses/by/3.0/"
const val UNSPLASH_URL = "https://unsplash.com/license"
const val PEXELS_URL = "https://www.pexels.com/license/"
/**
 * Unlike the other constants, this one and the next point at a specific source page rather than a
 * license text; they serve public-domain works.
 */
const val WIKIMEDIA_OLD_PAPER_URL = "https://commons.wikimedia.org/wiki/File:Old_paper1.jpg"
const val YOSEMITE_SOURCE_URL =
    "https://unsplash.com/photos/a-painting-of-a-mountain-landscape-with-a-river-in-the-foreground-s9LUPztrlig"
const val VECTEEZY_URL = "https://www.vecteezy.com/licensing-agreement"
const val FREE_RANGE_STOCK_URL = "https://freerangestock.com/license.php"

/**
 * Each Credit is built positionally as name, author, license label, license URL; all four are
 * strings, so swapped arguments still compile.
 */
val FONT_CREDITS: List<Credit> = listOf(
    Credit("Cinzel", "Natanael Gama", "OFL-1.1", OFL_URL),
    Credit("IM Fell English", "Igino Marini", "OFL-1.1", OFL_URL),
    Credit("Oswald", "Vernon Adams, Kalapi Gajjar, Cyreal", "OFL-1.1", OFL_URL),
)

val ICON_CREDITS: List<Credit> = listOf(
    /* game-icons.net — icons by Lorc and Delapouite */
    Credit("Check mark", "Delapouite (game-icons.net)", "CC BY 3.0", CC_BY_3_URL),
    Credit("Quill feather", "Lorc (game-icons.net)", "CC BY 3.0", CC_BY_3_URL),
    /* Material Symbols by Google */
    Credit("Edit document", "Google Material Symbols", "Apache-2.0", APACHE_URL),
    Credit("Swap vert", "Google Material Symbols", "Apache-2.0", APACHE_URL),
)

/**
 * For public-domain items, the licenseUrl field carries the work's source page instead of a
 * license document.
 */
val IMAGE_CREDITS: List<Credit> = listOf(
    Credit("Lofoten coast", "Christian Kielberg (Unsplash)", "Unsplash License", UNSPLASH_URL),
    Credit("Rocky peak", "Florian Schönbrunner (Unsplash)", "Unsplash License", UNSPLASH_URL),
    Credit("Monochrome range", "Tobias Rademacher (Unsplash)", "Unsplash License", UNSPLASH_URL),
    Credit("Snowy range", "Florian Delée (Unsplash)", "Unsplash License", UNSPLASH_URL),
    Credit("Foggy valley", "Johannes Plenio (Pexels)", "Pexels License", PEXELS_URL),
    Credit(
        "Yosemite (painting)",
        "Thomas Hill — public domain (via Unsplash)",
        "Public domain",
        YOSEMITE_SOURCE_URL,
    ),
    Credit("Wasteland background", "Free Range Stock", "Free Range Stock License", FREE_RANGE_STOCK_URL),
    Credit("Parchment — Aged Manuscript", "Caleb Kimbrough", "CC BY 2.0", CC_BY_2_URL),
    Credit("Parchment — Vellum Gold", "James Puckett", "CC BY 2.0", CC_BY_2_URL),
    Credit("Parchment — Foxed Old", "Wikimedia Commons", "Public domain", WIKIMEDIA_OLD_PAPER_URL),
    Credit("Wax-seal checkbox", "Vecteezy", "Vecteezy License", VECTEEZY_URL),
    Credit("App icon", "Generated with ChatGPT", "CC0 1.0", CC0_URL),
)

/**
 * The plus operator builds a new list whose order follows the operands; entries appearing in two
 * lists would be kept twice, not merged.
 */
val ALL_CREDITS: List<Credit> = FONT_CREDITS + ICON_CREDITS + IMAGE_CREDITS
