package de.valrodex.questlog.data.changelog

/**
 * Parses the in-app changelog, Keep a Changelog style, into structured
 * [ChangelogRelease]s.
 *
 * A `## [Unreleased]` block is skipped wholesale along with every `###`
 * section under it.
 */
object ChangelogParser {

    /** A release heading: `## [version] - date`; the date part is optional. */
    private val releaseHeader = Regex("""^##\s+\[([^\]]+)\]\s*(?:-\s*(.+?))?\s*$""")

    /** A category heading: `### Added`. */
    private val sectionHeader = Regex("""^###\s+(.+?)\s*$""")

    /** Reference-link footnotes (`[name]: url`), which are skipped. */
    private val linkFooter = Regex("""^\[[^\]]+\]:\s*\S+""")

    /**
     * Returns releases in file order. Text before the first version heading and the whole
     * Unreleased block are dropped, as are sections left without entries.
     */
    fun parse(text: String): List<ChangelogRelease> {
        val releases = mutableListOf<MutableRelease>()
        var release: MutableRelease? = null
        var section: MutableSection? = null
        /** The last entry, for wrapped-line continuation. */
        var entry: StringBuilder? = null
        /** Whether the last line was a heading or a blank line. */
        var atSectionTop = true
        /** Whether the last entry was a bullet, so an unindented line after it starts a new entry. */
        var prevClosedEntry = false

        // Bullets before any ### heading go into an unnamed section. Only reached after the
        // release null check, so release is set.
        fun sectionOrImplicit(): MutableSection =
            section ?: MutableSection("").also {
                release!!.sections += it
                section = it
            }

        for (raw in text.lineSequence()) {
            // Only trailing space is cut, so leading indentation survives for the continuation
            // test below.
            val line = raw.trimEnd()
            val trimmed = line.trim()

            val heading = releaseHeader.matchEntire(trimmed)
            if (heading != null) {
                val version = heading.groupValues[1].trim()
                // Clearing section and entry keeps later lines out of the previous release.
                section = null
                release = if (version.equals("Unreleased", ignoreCase = true)) {
                    // Skipped until the next version heading.
                    null
                } else {
                    val date = heading.groupValues[2].trim().ifEmpty { null }
                    MutableRelease(version, date).also { releases += it }
                }
                entry = null
                atSectionTop = true
                continue
            }

            // Before the first release or inside the skipped Unreleased block:
            // ignore content up to the next version heading.
            if (release == null) {
                continue
            }

            val sectionHeading = sectionHeader.matchEntire(trimmed)
            if (sectionHeading != null) {
                section = MutableSection(sectionHeading.groupValues[1].trim()).also {
                    release.sections += it
                }
                entry = null
                atSectionTop = true
                continue
            }

            // A blank line keeps entry, so an indented line after it still joins the previous
            // entry.
            if (trimmed.isEmpty()) {
                atSectionTop = true
                continue
            }

            // Link-reference lines are skipped.
            if (linkFooter.matches(trimmed)) {
                continue
            }

            when {
                // Tested before indentation, so an indented nested bullet becomes its own flat
                // entry.
                trimmed.startsWith("- ") || trimmed.startsWith("* ") -> {
                    entry = StringBuilder(trimmed.substring(2).trim())
                    sectionOrImplicit().entries += entry
                    prevClosedEntry = true
                }
                // An indented line continues the previous entry.
                line.isNotEmpty() && line[0].isWhitespace() && entry != null -> {
                    if (entry.isNotEmpty()) entry.append(' ')
                    entry.append(trimmed)
                }
                // Plain text right after a heading or blank line starts a new entry.
                atSectionTop -> {
                    entry = StringBuilder(trimmed)
                    sectionOrImplicit().entries += entry
                    prevClosedEntry = false
                }
                // An unindented line right after a paragraph line continues that paragraph.
                !prevClosedEntry && entry != null -> {
                    entry.append(' ').append(trimmed)
                }
                // Anything else starts a new plain-text entry.
                else -> {
                    entry = StringBuilder(trimmed)
                    sectionOrImplicit().entries += entry
                    prevClosedEntry = false
                }
            }
            atSectionTop = false
        }

        // Builders become strings only here, since continuation lines keep growing them after they
        // are added.
        return releases.map { r ->
            ChangelogRelease(
                version = r.version,
                date = r.date,
                sections = r.sections
                    // Drop empty categories (a `### Added` with no bullets under it).
                    .map { s -> ChangelogSection(s.name, s.entries.map { it.toString() }) }
                    .filter { it.entries.isNotEmpty() },
            )
        }
    }

    private class MutableRelease(val version: String, val date: String?) {
        val sections = mutableListOf<MutableSection>()
    }

    private class MutableSection(val name: String) {
        val entries = mutableListOf<StringBuilder>()
    }
}
