package de.valrodex.questlog.data.frontmatter

/**
 * Field-accessor helpers shared by the frontmatter codecs. Error parameterization keeps each
 * codec's public exception type meaningful. [requireSchemaVersion] requires the field to be
 * present, so an un-versioned file is rejected.
 */
internal object FrontmatterCodecSupport {
    /** Requires an integer `schema_version` field equal to [schemaVersion]. */
    fun requireSchemaVersion(
        fields: Map<String, YamlValue>,
        schemaVersion: Int,
        label: String,
        ex: (String) -> Exception,
    ) {
        val raw = optional(fields, "schema_version", ex)
            ?: throw ex("missing required field: 'schema_version'")
        // A value like "2.0" is not an integer and is rejected even though it is numerically
        // equal.
        val version = raw.toIntOrNull()
        if (version != schemaVersion) {
            // An integer is shown in parsed form, e.g. "02" appears as 2; other text is shown
            // verbatim.
            val shown = version?.toString() ?: raw
            throw ex(
                "unsupported $label schema_version: $shown " +
                    "— this app supports schema_version $schemaVersion",
            )
        }
    }

    fun required(
        fields: Map<String, YamlValue>,
        key: String,
        ex: (String) -> Exception,
    ): String = optional(fields, key, ex) ?: throw ex("missing required field: '$key'")

    fun optional(
        fields: Map<String, YamlValue>,
        key: String,
        ex: (String) -> Exception,
    ): String? {
        val value = fields[key] ?: return null
        // A list or mapping under the key is an error rather than being treated as absent.
        if (value !is YamlValue.Scalar) throw ex("field '$key' must be a single value")
        // An empty scalar counts as absent, so required() rejects a key that has no value.
        return value.value.ifEmpty { null }
    }
}
