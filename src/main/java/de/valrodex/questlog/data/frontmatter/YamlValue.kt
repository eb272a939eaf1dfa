package de.valrodex.questlog.data.frontmatter

/**
 * A minimal, pure-Kotlin YAML value tree.
 *
 * This is deliberately NOT a general YAML implementation. It is a small sealed
 * hierarchy ([Scalar], [Mapping], [Sequence]); it has no knowledge of quests.
 */
sealed interface YamlValue {
    /** A bare scalar value — everything is kept as a string. */
    data class Scalar(val value: String) : YamlValue

    /** A nested mapping, key → value. */
    data class Mapping(val entries: Map<String, YamlValue>) : YamlValue

    /** A block sequence (`- a` / `- b`) of values. */
    data class Sequence(val items: List<YamlValue>) : YamlValue
}
