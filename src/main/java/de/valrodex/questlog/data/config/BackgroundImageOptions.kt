package de.valrodex.questlog.data.config

/**
 * Opacity settings for the background image, one value per surface.
 */
data class BackgroundImageOptions(
    /** Whether the background image is enabled. Default true. */
    val enabled: Boolean = true,
    /** Overlay opacity. Default 0.5. */
    val overlayAlpha: Float = 0.5f,
    /** Sidebar region opacity. Default 1.0. */
    val sidebarAlpha: Float = 1.0f,
    /** Add-new dropdown wrapper opacity. Default 1.0. */
    val dropdownAlpha: Float = 1.0f,
    /** App header opacity. Default 1.0. */
    val appHeaderAlpha: Float = 1.0f,
    /** Log item bar opacity. Default 1.0. */
    val logItemAlpha: Float = 1.0f
)
