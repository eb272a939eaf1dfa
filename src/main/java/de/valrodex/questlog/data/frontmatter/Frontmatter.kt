package de.valrodex.questlog.data.frontmatter

/** A document split into its frontmatter fields and the markdown body beneath the fence. */
data class Frontmatter(
    val fields: YamlValue.Mapping,
    val body: String,
)
