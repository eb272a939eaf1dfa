package de.valrodex.questlog.data.config

/**
 * User configuration: category lists for regular and recurring objectives plus user settings.
 */
data class UserConfig(
    val categories: List<Category>,
    val recurringCategories: List<Category> = DEFAULT_RECURRING_CATEGORIES,
    val settings: UserSettings = UserSettings.DEFAULT
) {
    /**
     * Returns the category list to use for the given recurring context.
     */
    fun categoriesFor(recurring: Boolean): List<Category> =
        if (recurring) recurringCategories else categories

    /**
     * Returns the key of the first category for the given context, or null if list is empty.
     */
    fun defaultCategoryKey(recurring: Boolean): String? =
        categoriesFor(recurring).firstOrNull()?.key

    /**
     * Returns true if [key] matches a configured category for the given context.
     */
    fun hasCategory(key: String, recurring: Boolean): Boolean =
        categoriesFor(recurring).any { it.key == key }

    companion object {
        /**
         * Both the constructor default and DEFAULT use this value, so they always agree.
         */
        val DEFAULT_RECURRING_CATEGORIES = listOf(Category("recurring", "Recurring"))

        val DEFAULT = UserConfig(
            categories = listOf(
                Category("main", "Main"),
                Category("side", "Side")
            ),
            recurringCategories = DEFAULT_RECURRING_CATEGORIES,
            settings = UserSettings.DEFAULT
        )
    }
}

val DEFAULT_NORDIC_BACKGROUND_POSITIONS: Map<NordicBackground, Float> = mapOf(
    NordicBackground.Rocky to -0.57f,
    NordicBackground.Fog to -0.5f,
    NordicBackground.Yosemite to 0.83f
)

/**
 * Returns the category key that applies for [category]: the key itself if it is configured,
 * the first configured key if [category] is blank, otherwise null.
 */
fun UserConfig.effectiveCategoryKey(category: String?, recurring: Boolean): String? =
    when (val resolution = resolveCategory(category, recurring)) {
        is CategoryResolution.Known -> resolution.key
        is CategoryResolution.Defaulted -> resolution.key
        else -> null
    }

/**
 * Returns the display name for [category], falling back to the raw key when no
 * configured category matches. Returns null if there is nothing to show.
 */
fun UserConfig.categoryLabelFor(category: String?, recurring: Boolean): String? {
    // An unconfigured non-blank key makes effectiveCategoryKey return null, so the raw input is
    // used instead; e.g. "old" gives label "old". Null or blank input with an empty list returns
    // null.
    val key = effectiveCategoryKey(category, recurring)
        ?: category?.takeIf { it.isNotBlank() }
        ?: return null
    // Only Known or Defaulted keys can find a display name here.
    return categoriesFor(recurring).firstOrNull { it.key == key }?.displayName ?: key
}

/**
 * Classifies [category] against the configured categories for the given context.
 * Blank or null input resolves to the first configured category, if any.
 */
fun UserConfig.resolveCategory(category: String?, recurring: Boolean): CategoryResolution {
    val list = categoriesFor(recurring)
    // Whitespace-only input counts as absent, so "  " resolves the same as null.
    val key = category?.takeIf { it.isNotBlank() }
    return if (key == null) {
        // An empty category list leaves blank input with no default.
        list.firstOrNull()?.let { CategoryResolution.Defaulted(it.key) } ?: CategoryResolution.NoDefault
    } else if (list.any { it.key == key }) {
        CategoryResolution.Known(key)
    } else {
        CategoryResolution.Unknown(key)
    }
}
