package de.valrodex.questlog.data.example

/**
 * A bundled example pack with its display name and a short blurb.
 */
enum class ExamplePack(
    val displayName: String,
    val blurb: String,
) {
    EVERYDAY("Everyday life", "Real-life errands, plans, and habits."),
    FANTASY("Fantasy", "A tongue-in-cheek RPG questline."),
    /**
     * The semicolon ends the constant list so that members can follow.
     */
    ;

    companion object {
        /** The default pack. */
        val DEFAULT: ExamplePack = EVERYDAY
    }
}
