package de.valrodex.questlog.data.archive

/**
 * Result of importing the settings.
 */
sealed interface SettingsImportOutcome {
    /** Settings were read and applied. */
    object Applied : SettingsImportOutcome

    /** The file was from a newer app version than this one understands. */
    object TooNew : SettingsImportOutcome

    /** The file isn't a usable settings export. */
    data class Invalid(val reason: String) : SettingsImportOutcome
}
