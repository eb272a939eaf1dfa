@file:JvmName("BuiltInCategoriesKt")

package de.valrodex.questlog.data.config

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
