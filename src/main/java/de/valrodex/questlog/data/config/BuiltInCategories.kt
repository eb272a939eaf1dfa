package de.valrodex.questlog.data.config

/**
 * The built-in categories — [MAIN], [SIDE] and [RECURRING] — resolved to the user's language at seeding time. Baked
 * into data in the chosen language; they can be renamed thereafter.
 */
object BuiltInCategories {
    const val MAIN = "main"
    const val SIDE = "side"
    const val RECURRING = "recurring"

    /** Used when the language isn't one we ship defaults for. */
    private const val FALLBACK_LANGUAGE = "en"

    private val LABELS: Map<String, Map<String, String>> = mapOf(
        "en" to mapOf(MAIN to "Main", SIDE to "Side", RECURRING to "Recurring"),
        "de" to mapOf(MAIN to "Hauptquests", SIDE to "Nebenquests", RECURRING to "Wiederkehrend"),
    )

    fun label(language: String, key: String): String? {
        // An unknown language uses the English table, so "fr" gets "Main", "Side" and "Recurring".
        val byKey = LABELS[language] ?: LABELS.getValue(FALLBACK_LANGUAGE)
        // A key missing from a known language falls back to English; a key in neither gives null.
        return byKey[key] ?: LABELS.getValue(FALLBACK_LANGUAGE)[key]
    }

    /**
     * True if [displayName] is one of the shipped defaults for [key] in any language — i.e. the user hasn't renamed it.
     * Such rows should switch language; renamed rows keep their user-visible label.
     */
    fun isDefaultLabel(
        key: String,
        displayName: String,
    ): Boolean {
        val trimmed = displayName.trim()
        // Compares against every language, so "Hauptquests" stays a default after switching to
        // English. Whitespace around the name is ignored.
        return LABELS.values.any { byKey -> byKey[key] == trimmed }
    }

    /**
     * MAIN and SIDE are in the fallback table, so the label is never null here.
     */
    fun defaults(language: String): List<Category> = listOf(MAIN, SIDE).map { key ->
        Category(key = key, displayName = label(language, key)!!)
    }

    fun recurringDefaults(language: String): List<Category> =
        listOf(Category(key = RECURRING, displayName = label(language, RECURRING)!!))
}

/**
 * The label to show for [category]: the localized built-in default if it still carries a default label, otherwise its
 * user-chosen [Category.displayName].
 */
fun categoryDisplayLabel(
    language: String,
    category: Category,
): String =
    if (BuiltInCategories.isDefaultLabel(category.key, category.displayName)) {
        // A stored "Hauptquests" under language "en" is shown as "Main".
        BuiltInCategories.label(language, category.key) ?: category.displayName
    } else {
        category.displayName
    }
