package de.valrodex.questlog.data.frontmatter

/** Read/write contract for a Markdown document carrying a YAML frontmatter mapping plus a body. */
interface FrontmatterParser {
    /**
     * Splits [raw] into its frontmatter fields and body. Throws [FrontmatterException] on a
     * malformed document.
     */
    @Throws(FrontmatterException::class)
    fun parse(raw: String): Frontmatter

    /** Parses a YAML-only document (no frontmatter fences); Throws [FrontmatterException] on a malformed mapping. */
    @Throws(FrontmatterException::class)
    fun parseDocument(raw: String): YamlValue.Mapping

    /** Serializes [fields] + [body] into a complete document. */
    fun serialize(
        fields: YamlValue.Mapping,
        body: String,
    ): String

    /** Serializes [fields] as a bare YAML block — the inverse of [parseDocument]. */
    fun serializeDocument(fields: YamlValue.Mapping): String
}
