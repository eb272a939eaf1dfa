package de.valrodex.questlog.data.config

/**
 * Thrown when a config body does not have the expected format.
 */
class ConfigFormatException(message: String) : RuntimeException(message)
