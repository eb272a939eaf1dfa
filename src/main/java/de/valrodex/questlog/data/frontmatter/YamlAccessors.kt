package de.valrodex.questlog.data.frontmatter

/*
 * Lenient, type-guarded field readers for parsed YAML documents shared by the per-file codecs.
 * Each returns the field's value, or its safe default when the field is absent, null, malformed, or
 * out of range. The extension receivers work on `YamlValue?` and on the `Map<String, YamlValue>`
 * top-level-field mapping alike.
 */

/** A field's trimmed scalar text, or `null` when absent/null/not a scalar. */
public fun YamlValue?.scalarText(): String? = (this as? YamlValue.Scalar)?.value?.trim()

/**
 * A field's text mapped through [fromWire] (case-insensitively), or [fallback] when [fromWire]
 * yields `null`.
 */
public fun <T> YamlValue?.enumOr(
    fallback: T,
    fromWire: (String) -> T?,
): T = scalarText()?.lowercase()?.let(fromWire) ?: fallback

/** [enumOr] on a top-level field of a parsed mapping. */
public fun <T> Map<String, YamlValue>.enumOr(
    key: String,
    fallback: T,
    fromWire: (String) -> T?,
): T = this[key].enumOr(fallback, fromWire)

/**
 * A field's finite number parsed as a [Float] and clamped to [lo]…[hi]; [fallback] when the field
 * is absent, null, non-numeric, infinite or NaN.
 */
public fun YamlValue?.floatIn(
    lo: Float,
    hi: Float,
    fallback: Float,
): Float {
    // NaN and infinities are dropped first, because coerceIn would return NaN unchanged and turn
    // an infinity into a bound instead of the fallback.
    val number = scalarText()?.toFloatOrNull()?.takeIf { it.isFinite() } ?: return fallback
    // E.g. with lo 0 and hi 1, "1.5" gives 1.0 and "-2" gives 0.0.
    return number.coerceIn(lo, hi)
}

/** [floatIn] on a top-level `Float`-valued field of a parsed mapping. */
public fun Map<String, YamlValue>.floatIn(
    key: String,
    lo: Float,
    hi: Float,
    fallback: Float,
): Float = this[key].floatIn(lo, hi, fallback)

/** [scalarText]'s integer form, clamped to [lo]…[hi]; [fallback] when the field is absent, null, or non-numeric. */
public fun YamlValue?.intIn(
    lo: Int,
    hi: Int,
    fallback: Int,
): Int = scalarText()?.toIntOrNull()?.coerceIn(lo, hi) ?: fallback

/** [intIn] on a top-level `Int`-valued field of a parsed mapping. */
public fun Map<String, YamlValue>.intIn(
    key: String,
    lo: Int,
    hi: Int,
    fallback: Int,
): Int = this[key].intIn(lo, hi, fallback)

/** [scalarText]'s boolean form (`true`/`false`, case-insensitive); [fallback] when absent, null, or non-boolean. */
public fun YamlValue?.asBoolOr(fallback: Boolean): Boolean = asBoolOrNull() ?: fallback

/** [asBoolOr] on a top-level `Boolean`-valued field of a parsed mapping. */
public fun Map<String, YamlValue>.boolOr(
    key: String,
    fallback: Boolean,
): Boolean = this[key].asBoolOr(fallback)

/**
 * The strict boolean sibling of [asBoolOr]. `true`/`false` (any case) parse; **absent yields `null`**;
 * a present but non-boolean value (`h1dd3n`/`yes`/`1`) throws `ex(field)`.
 */
public fun YamlValue?.asBoolOrThrow(
    field: String,
    ex: (field: String) -> Exception,
): Boolean? {
    // Only a missing field yields null; a present empty value still reaches the throw.
    if (this == null) return null
    // The text is trimmed and lowercased, so " TRUE " parses as true; a list or mapping has no
    // scalar text and throws.
    return when (scalarText()?.lowercase()) {
        "true" -> true
        "false" -> false
        else -> throw ex(field)
    }
}

/** True/false (any case) parse, anything else is `null`. The core of [asBoolOr]. */
internal fun YamlValue?.asBoolOrNull(): Boolean? =
    when (scalarText()?.lowercase()) {
        "true" -> true
        "false" -> false
        else -> null
    }
