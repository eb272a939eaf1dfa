package de.valrodex.questlog.data.frontmatter

/**
 * Thrown by [FrontmatterParser] on any document or format violation, carrying a human-readable
 * message.
 */
class FrontmatterException(
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
