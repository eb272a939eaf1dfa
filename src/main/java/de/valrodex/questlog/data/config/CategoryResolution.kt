package de.valrodex.questlog.data.config

/** How a quest's category key relates to the configured categories ([UserConfig.resolveCategory]). */
sealed interface CategoryResolution {
    /** The key is one of the configured categories. */
    data class Known(val key: String) : CategoryResolution

    /** No key was given; the first configured category applies. */
    data class Defaulted(val key: String) : CategoryResolution

    /** A key is given, but no configured category has it. */
    data class Unknown(val key: String) : CategoryResolution

    /** No key was given and no category is configured. */
    data object NoDefault : CategoryResolution
}
