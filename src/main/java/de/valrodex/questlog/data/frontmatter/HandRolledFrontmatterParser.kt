/*
 * Reads and writes a limited YAML subset used as frontmatter: an opening `---` block holds block
 * mappings, block sequences of scalars or mappings, and one-line flow lists of scalars, and free
 * body text follows it. Parsing splits the text into normalized lines and walks them with block
 * parsers that call each other recursively. Each parser takes a start line and an indent and
 * returns its value plus the next unconsumed line, so the caller resumes where the child stopped.
 * Scalars stay strings, and quotes and comments are handled within one line. Serialization writes
 * the layout the parser accepts, double-quoting anything that could be misread.
 */
package de.valrodex.questlog.data.frontmatter

/**
 * Hand-rolled parser for the supported YAML subset. Rejects tabs, flow
 * mappings, top-level sequences, and other structures outside the subset
 * rather than guessing.
 */
class HandRolledFrontmatterParser : FrontmatterParser {

    /**
     * Pairs a parsed value with the index of the first line the parser did not consume; every
     * block parser returns one so its caller continues from next.
     */
    private data class ParseResult<T>(val value: T, val next: Int)

    /**
     * A bare scalar starting with one of these would read as something else, for example '-' as a
     * sequence item, '#' as a comment, '[' as a flow list or a quote as a quoted scalar, so such
     * values are double-quoted on output.
     */
    private val plainUnsafeLead = "-?:,[]{}#&*!|>'\"%@`".toSet()

    override fun parse(raw: String): Frontmatter {
        val lines = normalize(raw).split("\n")
        /**
         * The opening marker is compared after trimming; without it the fields are empty and the
         * whole normalized text becomes the body.
         */
        if (lines.isEmpty() || lines[0].trim() != "---") {
            // No frontmatter block: the whole document is the body.
            return Frontmatter(YamlValue.Mapping(emptyMap()), normalize(raw))
        }
        var close = -1
        /**
         * Only the first closing marker after the opening line counts, so a later `---` stays
         * inside the body.
         */
        for (i in 1 until lines.size) {
            val t = lines[i].trim()
            if (t == "---" || t == "...") { // `...` also ends frontmatter.
                close = i
                break
            }
        }
        if (close < 0) throw FrontmatterException("unterminated frontmatter (no closing '---')")
        /**
         * For "---\na: 1\n---\nbody" the lines are ["---", "a: 1", "---", "body"], close is 2, the
         * YAML text is "a: 1" and the body is "body", which serialize reproduces for that mapping
         * and body.
         */
        val yamlText = lines.subList(1, close).joinToString("\n")
        val bodyText = lines.subList(close + 1, lines.size).joinToString("\n")
        return Frontmatter(parseDocument(yamlText), bodyText)
    }

    override fun parseDocument(raw: String): YamlValue.Mapping {
        val lines = normalize(raw).split("\n")
        // Leading blank and comment lines are skipped; an empty or all-blank input yields an empty
        // mapping.
        val end = skipBlankAndComments(lines, 0)
        if (end >= lines.size) return YamlValue.Mapping(emptyMap())
        // The first content line's indent becomes the top-level indent, so a block indented by two
        // spaces throughout still parses.
        val indent = indentOf(lines[end])
        if (lines[end].substring(indent).startsWith("- ")) {
            throw FrontmatterException("top-level sequences are not supported")
        }
        val result = parseBlockMapping(lines, end, indent, depth = 0)
        // The mapping stops at the first line indented less than its own level; leftover content,
        // such as a key at column 0 after a first key at column 2, is reported here rather than
        // dropped.
        val trailing = skipBlankAndComments(lines, result.next)
        if (trailing < lines.size) {
            throw FrontmatterException("unexpected content at line ${trailing + 1}")
        }
        return result.value
    }

    // region Block mappings / sequences

    private fun parseBlockMapping(
        lines: List<String>,
        firstLine: Int,
        indent: Int,
        depth: Int,
    ): ParseResult<YamlValue.Mapping> {
        // Depth starts at 0 for the top level and grows by one per nested block, so at most 65
        // levels are accepted; this bounds the recursion between the block parsers.
        if (depth > MAX_NESTING_DEPTH) throw FrontmatterException("nesting too deep (over $MAX_NESTING_DEPTH levels)")
        // linkedMapOf keeps the keys in the order they appear in the text.
        val entries = linkedMapOf<String, YamlValue>()
        var i = firstLine
        while (true) {
            i = skipBlankAndComments(lines, i)
            if (i >= lines.size) break
            val lineIndent = indentOf(lines[i])
            // A shallower line belongs to an enclosing block, so the loop ends and hands that
            // index back to the caller.
            if (lineIndent < indent) break
            // A deeper line is only valid right after a key with an empty value, which is handled
            // below, so reaching one here is an error.
            if (lineIndent > indent) throw FrontmatterException("unexpected indentation at line ${i + 1}")
            val content = lines[i].substring(indent)
            // A sequence at this indent is accepted only as the value of a preceding empty-valued
            // key, never as a sibling of keys.
            if (content.startsWith("- ") || content == "-") {
                throw FrontmatterException("unexpected sequence item at line ${i + 1}")
            }
            val (key, rest) = splitKeyValue(content, i)
            if (entries.containsKey(key)) {
                throw FrontmatterException("duplicate key '$key' at line ${i + 1}")
            }
            // An inline value consumes exactly one line.
            if (rest.isNotEmpty()) {
                entries[key] = parseInlineValue(rest, i)
                i += 1
                continue
            }
            // Empty value: nested block (mapping or sequence) or empty string.
            val nest = skipBlankAndComments(lines, i + 1)
            var placed = false
            if (nest < lines.size) {
                val nestIndent = indentOf(lines[nest])
                val nestContent = lines[nest].substring(nestIndent)
                val isSeq = nestContent.startsWith("- ") || nestContent == "-"
                // For "tags:\n- a\n- b\ntitle: x" at indent 0 the dashes sit at the key's own
                // column and become its sequence; the sequence parser stops at "title: x", which
                // has no dash, and this loop resumes there.
                if (isSeq && nestIndent >= indent) {
                    // YAML allows a block sequence at the parent key's indent.
                    val seq = parseBlockSequence(lines, nest, nestIndent, depth + 1)
                    entries[key] = seq.value
                    i = seq.next
                    placed = true
                } else if (!isSeq && nestIndent > indent) {
                    val sub = parseBlockMapping(lines, nest, nestIndent, depth + 1)
                    entries[key] = sub.value
                    i = sub.next
                    placed = true
                }
            }
            // Also covers a key at the end of input and a sequence indented less than its key,
            // which then ends this mapping on the next pass.
            if (!placed) {
                entries[key] = YamlValue.Scalar("")
                i += 1
            }
        }
        return ParseResult(YamlValue.Mapping(entries), i)
    }

    private fun parseBlockSequence(
        lines: List<String>,
        firstLine: Int,
        indent: Int,
        depth: Int,
    ): ParseResult<YamlValue.Sequence> {
        // Same depth bound as parseBlockMapping, counted from the same depth argument.
        if (depth > MAX_NESTING_DEPTH) throw FrontmatterException("nesting too deep (over $MAX_NESTING_DEPTH levels)")
        val items = mutableListOf<YamlValue>()
        var i = firstLine
        while (true) {
            i = skipBlankAndComments(lines, i)
            if (i >= lines.size) break
            val lineIndent = indentOf(lines[i])
            if (lineIndent < indent) break
            if (lineIndent > indent) throw FrontmatterException("unexpected indentation in sequence at line ${i + 1}")
            val content = lines[i].substring(indent)
            // A non-dash line at the sequence's column is the parent mapping's next key when the
            // sequence sits at the key's own indent, so control returns instead of failing.
            if (!content.startsWith("- ") && content != "-") break
            // A lone "-" or a dash followed only by a space gives empty text, which is rejected,
            // so an item can never open a nested block on the next line.
            val itemText = if (content == "-") "" else content.substring(2)
            if (itemText.isEmpty()) {
                throw FrontmatterException("empty or nested sequence items are not supported (line ${i + 1})")
            }
            // Quoted items count as mapping items only when a colon follows the closing quote, so
            // `- "a: b"` stays a scalar.
            if (looksLikeKeyValue(itemText)) {
                // Compact mapping item: "- key: value", optionally with further
                // keys of the same item mapping on following lines at indent+2.
                val item = parseCompactMappingItem(itemText, lines, i, indent + 2, depth)
                items.add(item.value)
                i = item.next
            } else {
                items.add(parseInlineValue(itemText, i))
                i += 1
            }
        }
        return ParseResult(YamlValue.Sequence(items), i)
    }

    private fun parseCompactMappingItem(
        firstItemText: String,
        lines: List<String>,
        firstLine: Int,
        entryIndent: Int,
        depth: Int,
    ): ParseResult<YamlValue.Mapping> {
        val entries = linkedMapOf<String, YamlValue>()
        val (key, rest) = splitKeyValue(firstItemText, firstLine)
        // With dashes at indent 2, keys sit at column 4 (entryIndent), nested mappings at column 6
        // or deeper, and a nested sequence may start at column 4.
        val valueIndent = entryIndent + 2
        val first = resolveKeyValue(rest, lines, firstLine, valueIndent, depth)
        entries[key] = first.value
        var i = first.next
        while (true) {
            i = skipBlankAndComments(lines, i)
            if (i >= lines.size) break
            val lineIndent = indentOf(lines[i])
            if (lineIndent < entryIndent) break
            if (lineIndent > entryIndent) {
                throw FrontmatterException("unexpected indentation in mapping item at line ${i + 1}")
            }
            val content = lines[i].substring(entryIndent)
            // A dash at the key column begins no entry of this item, so the line goes back to the
            // sequence parser.
            if (content.startsWith("- ") || content == "-") break
            val (k, r) = splitKeyValue(content, i)
            // The first key cannot collide, since the map is empty; each later key is checked
            // against all earlier ones.
            if (entries.containsKey(k)) throw FrontmatterException("duplicate key '$k' at line ${i + 1}")
            val v = resolveKeyValue(r, lines, i, valueIndent, depth)
            entries[k] = v.value
            i = v.next
        }
        return ParseResult(YamlValue.Mapping(entries), i)
    }

    /**
     * Resolves the value of a `key:` whose inline part is [inlineText]. If the
     * value is empty, the next line may start a nested block (mapping at
     * >= [childIndent], or a block sequence at >= childIndent - 2).
     */
    private fun resolveKeyValue(
        inlineText: String,
        lines: List<String>,
        lineIdx: Int,
        childIndent: Int,
        depth: Int,
    ): ParseResult<YamlValue> {
        // The nested block only has to reach the given columns, not exceed the key's, because here
        // the key sits after a "- " prefix.
        if (inlineText.isNotEmpty()) {
            return ParseResult(parseInlineValue(inlineText, lineIdx), lineIdx + 1)
        }
        val nest = skipBlankAndComments(lines, lineIdx + 1)
        if (nest < lines.size) {
            val nestIndent = indentOf(lines[nest])
            val nestContent = lines[nest].substring(nestIndent)
            val isSeq = nestContent.startsWith("- ") || nestContent == "-"
            if (isSeq && nestIndent >= childIndent - 2) {
                val seq = parseBlockSequence(lines, nest, nestIndent, depth + 1)
                return ParseResult(seq.value, seq.next)
            }
            if (!isSeq && nestIndent >= childIndent) {
                val sub = parseBlockMapping(lines, nest, nestIndent, depth + 1)
                return ParseResult(sub.value, sub.next)
            }
        }
        // An empty value with nothing deep enough below it becomes an empty string, and only the
        // key line is consumed.
        return ParseResult(YamlValue.Scalar(""), lineIdx + 1)
    }

    // endregion

    // region Lines / keys / scalars

    /** True if [text] looks like `key: value` rather than a bare scalar item. */
    private fun looksLikeKeyValue(text: String): Boolean {
        // Catching the error makes an unterminated quote count as "not a key"; parseInlineValue
        // then reports it with the real line number, so the 0 passed here never shows.
        if (text.startsWith("\"") || text.startsWith("'")) {
            return try {
                val end = matchingQuote(text, 0)
                text.substring(end + 1).trimStart().startsWith(":")
            } catch (e: FrontmatterException) {
                false
            }
        }
        return findColon(text) >= 0
    }

    /** Splits `key: rest` (supports quoted keys and rejects `a:b` glued colons). */
    private fun splitKeyValue(content: String, lineIdx: Int): Pair<String, String> {
        val keyPart: String
        if (content.startsWith("\"") || content.startsWith("'")) {
            // The span through the closing quote is unquoted by parseScalar, so `"a b": 1` yields
            // key "a b" and rest "1".
            val end = matchingQuote(content, lineIdx)
            keyPart = parseScalar(content.substring(0, end + 1), lineIdx)
            val after = content.substring(end + 1).trimStart()
            if (!after.startsWith(":")) throw FrontmatterException("expected ':' after key at line ${lineIdx + 1}")
            val rest = after.substring(1).trim()
            return keyPart to stripLeadingComment(rest)
        }
        val colon = findColon(content)
        // A colon glued to text, as in "a:b", is no separator, so such a line has no key and
        // fails.
        if (colon < 0) throw FrontmatterException("expected 'key: value' at line ${lineIdx + 1}")
        keyPart = content.substring(0, colon).trim()
        if (keyPart.isEmpty()) throw FrontmatterException("empty key at line ${lineIdx + 1}")
        val rest = content.substring(colon + 1).trim()
        // "key: # note" gives an empty rest, so the key counts as empty-valued and may own a
        // nested block.
        return keyPart to stripLeadingComment(rest)
    }

    /** A rest that starts with `#` is a comment, not a value. */
    private fun stripLeadingComment(value: String): String =
        if (value.startsWith("#")) "" else value

    /**
     * Finds the `:` that ends a plain key: a colon followed by a space or at
     * end of line.
     */
    private fun findColon(s: String): Int {
        for (i in s.indices) {
            // The first qualifying colon wins, so "a: b: c" splits into key "a" and value "b: c".
            if (s[i] == ':' && (i == s.lastIndex || s[i + 1] == ' ')) return i
        }
        return -1
    }

    /** Parses a scalar value or a flow sequence. */
    private fun parseInlineValue(text: String, lineIdx: Int): YamlValue = when {
        // Plain values stay text; "true" or "42" are stored as those strings.
        text.startsWith("[") -> parseFlowSequence(text, lineIdx)
        text.startsWith("{") -> throw FrontmatterException("flow mappings are not supported (line ${lineIdx + 1})")
        else -> YamlValue.Scalar(parseScalar(text, lineIdx))
    }

    /**
     * Parses one scalar token starting at [token] (which begins at the scalar).
     * For quoted scalars the closing quote ends the token; the remainder is
     * verified to be blank or a comment. For plain scalars the rest is
     * stripped of an inline ` #` comment.
     */
    private fun parseScalar(token: String, lineIdx: Int): String = when {
        token.startsWith("\"") -> parseDoubleQuoted(token, lineIdx)
        token.startsWith("'") -> parseSingleQuoted(token, lineIdx)
        else -> stripInlineComment(token).trimEnd()
    }

    private fun stripInlineComment(s: String): String {
        // Only a '#' preceded by a space starts a comment, so "a#b" is kept whole and "a # b"
        // becomes "a".
        val idx = s.indexOf(" #")
        return if (idx >= 0) s.substring(0, idx) else s
    }

    /** Index of the closing quote of the quoted scalar starting at token[0]. */
    private fun matchingQuote(token: String, lineIdx: Int): Int {
        val quote = token[0]
        var i = 1
        while (i < token.length) {
            val c = token[i]
            // Inside double quotes a backslash skips the next character, so an escaped quote does
            // not end the string.
            if (quote == '"' && c == '\\') { i += 2; continue }
            if (quote == '"' && c == '"') return i
            if (quote == '\'' && c == '\'') {
                // In single quotes a doubled quote is a literal quote: for 'it''s' the pair at
                // indices 3 and 4 is skipped and index 6 is returned.
                if (i + 1 < token.length && token[i + 1] == '\'') { i += 2; continue }
                return i
            }
            i += 1
        }
        throw FrontmatterException("unterminated string (line ${lineIdx + 1})")
    }

    private fun parseDoubleQuoted(token: String, lineIdx: Int): String {
        val sb = StringBuilder()
        var i = 1
        while (i < token.length) {
            val c = token[i]
            when (c) {
                '"' -> {
                    // The closing quote ends the token; whatever follows may only be blank or a
                    // comment.
                    requireTrailingBlank(token.substring(i + 1), lineIdx)
                    return sb.toString()
                }
                '\\' -> {
                    if (i + 1 >= token.length) throw FrontmatterException("dangling escape (line ${lineIdx + 1})")
                    sb.append(
                        when (val e = token[i + 1]) {
                            'n' -> '\n'
                            't' -> '\t'
                            'r' -> '\r'
                            '\\' -> '\\'
                            '"' -> '"'
                            '/' -> '/'
                            else -> throw FrontmatterException(
                                "unsupported escape '\\$e' (line ${lineIdx + 1})",
                            )
                        },
                    )
                    i += 2
                }
                else -> {
                    sb.append(c)
                    i += 1
                }
            }
        }
        throw FrontmatterException("unterminated string (line ${lineIdx + 1})")
    }

    private fun parseSingleQuoted(token: String, lineIdx: Int): String {
        val sb = StringBuilder()
        var i = 1
        while (i < token.length) {
            val c = token[i]
            if (c == '\'') {
                // A doubled quote appends one quote and consumes both characters.
                if (i + 1 < token.length && token[i + 1] == '\'') {
                    sb.append('\'')
                    i += 2
                    continue
                }
                requireTrailingBlank(token.substring(i + 1), lineIdx)
                return sb.toString()
            }
            sb.append(c)
            i += 1
        }
        throw FrontmatterException("unterminated string (line ${lineIdx + 1})")
    }

    private fun requireTrailingBlank(rest: String, lineIdx: Int) {
        val t = rest.trim()
        // Only the trimmed start is tested, so a '#' right after the closing quote is accepted as
        // a comment too.
        if (t.isNotEmpty() && !t.startsWith("#")) {
            throw FrontmatterException("unexpected text after quoted value (line ${lineIdx + 1})")
        }
    }

    /** Parses a flow sequence `[a, "b", true]` including any trailing comment. */
    private fun parseFlowSequence(text: String, lineIdx: Int): YamlValue.Sequence {
        // The first ']' outside quotes closes the list; text after it may only be blank or a
        // comment.
        val close = findFlowClose(text, lineIdx)
        requireTrailingBlank(text.substring(close + 1), lineIdx)
        val inner = text.substring(1, close).trim()
        // "[]" and "[  ]" both give an empty sequence.
        if (inner.isEmpty()) return YamlValue.Sequence(emptyList())
        // Each raw item is trimmed and then unquoted by parseScalar, so `[a, "b,c"]` yields the
        // scalars a and b,c.
        val items = splitFlowItems(inner).map { YamlValue.Scalar(parseScalar(it.trim(), lineIdx)) }
        return YamlValue.Sequence(items)
    }

    private fun findFlowClose(text: String, lineIdx: Int): Int {
        var quote: Char? = null
        var i = 1
        while (i < text.length) {
            val c = text[i]
            when {
                // A backslash inside double quotes skips the escaped character, so `\"` does not
                // end the quote.
                quote == '"' && c == '\\' -> i += 2
                quote == '"' && c == '"' -> { quote = null; i += 1 }
                // A doubled '' inside single quotes closes and at once reopens the quote on the
                // next character, so the state matches skipping the pair.
                quote == '\'' && c == '\'' -> { quote = null; i += 1 }
                quote == null && (c == '"' || c == '\'') -> { quote = c; i += 1 }
                quote == null && c == ']' -> return i
                else -> i += 1
            }
        }
        throw FrontmatterException("unterminated list (line ${lineIdx + 1})")
    }

    private fun splitFlowItems(inner: String): List<String> {
        val items = mutableListOf<String>()
        // Quote characters stay in each item so parseScalar can unquote it afterwards.
        val current = StringBuilder()
        var quote: Char? = null
        var i = 0
        while (i < inner.length) {
            val c = inner[i]
            when {
                quote == '"' -> {
                    current.append(c)
                    if (c == '\\' && i + 1 < inner.length) {
                        current.append(inner[i + 1]); i += 1
                    } else if (c == '"') {
                        quote = null
                    }
                }
                quote == '\'' -> {
                    current.append(c)
                    if (c == '\'') {
                        if (i + 1 < inner.length && inner[i + 1] == '\'') {
                            current.append(inner[i + 1]); i += 1
                        } else {
                            quote = null
                        }
                    }
                }
                c == '"' || c == '\'' -> {
                    quote = c
                    current.append(c)
                }
                // Commas split items only outside quotes; quoted commas were appended by the
                // branches above.
                c == ',' -> {
                    items.add(current.toString())
                    current.clear()
                }
                else -> current.append(c)
            }
            i += 1
        }
        // The last segment is always added, so n unquoted commas yield n + 1 items.
        items.add(current.toString())
        return items
    }

    // endregion

    // region Serialization

    override fun serialize(fields: YamlValue.Mapping, body: String): String =
        buildString {
            // An empty mapping gives "---\n---\n" plus the body, which parse reads back as empty
            // fields and the same body, since every emitted line ends in a newline.
            append("---\n")
            emitMapping(fields, 0, this)
            append("---\n")
            append(body)
        }

    /**
     * Writes only the mapping lines, without markers, as the counterpart of parseDocument.
     */
    override fun serializeDocument(fields: YamlValue.Mapping): String =
        buildString { emitMapping(fields, 0, this) }

    /**
     * Output form of a sequence: SCALAR lists go on one flow line, MAPPING lists become block
     * items.
     */
    private enum class SeqKind { SCALAR, MAPPING }

    private fun emitMapping(map: YamlValue.Mapping, indent: Int, sb: StringBuilder) {
        val pad = " ".repeat(indent)
        for ((key, value) in map.entries) {
            // Keys go through emitScalar like values, so a key that needs quoting is
            // double-quoted, which splitKeyValue reads back.
            sb.append(pad).append(emitScalar(key))
            when (value) {
                is YamlValue.Scalar -> sb.append(": ").append(emitScalar(value.value)).append('\n')
                is YamlValue.Sequence -> emitSequenceUnderKey(value, indent, sb)
                is YamlValue.Mapping -> {
                    sb.append(":\n")
                    // Nested mappings go two columns deeper, which parseBlockMapping requires,
                    // since it wants them strictly deeper.
                    emitMapping(value, indent + 2, sb)
                }
            }
        }
    }

    private fun emitSequenceUnderKey(seq: YamlValue.Sequence, parentIndent: Int, sb: StringBuilder) {
        when (sequenceKind(seq)) {
            SeqKind.SCALAR -> {
                // Scalar lists always use flow form on the key's line, so items a and b become
                // "tags: [a, b]".
                sb.append(": ").append(emitFlowSequence(seq)).append('\n')
            }
            SeqKind.MAPPING -> {
                sb.append(":\n")
                // Mapping-list dashes go two columns past the parent key, within the parser's rule
                // of any indent at or past the key.
                emitBlockMappingSequence(seq, parentIndent + 2, sb)
            }
        }
    }

    /** Classifies a sequence; empty sequences default to scalar (flow `[]`). */
    private fun sequenceKind(seq: YamlValue.Sequence): SeqKind {
        // An empty sequence is written as "[]", which parseFlowSequence reads back as empty.
        if (seq.items.isEmpty()) return SeqKind.SCALAR
        val allScalar = seq.items.all { it is YamlValue.Scalar }
        val allMapping = seq.items.all { it is YamlValue.Mapping }
        // A list of sequences is neither all scalars nor all mappings, so it is rejected too.
        return when {
            allScalar -> SeqKind.SCALAR
            allMapping -> SeqKind.MAPPING
            else -> throw FrontmatterException("sequence items must be all scalars or all mappings, not mixed")
        }
    }

    private fun emitBlockMappingSequence(seq: YamlValue.Sequence, itemIndent: Int, sb: StringBuilder) {
        val pad = " ".repeat(itemIndent)
        val contPad = " ".repeat(itemIndent + 2)
        for (item in seq.items) {
            // sequenceKind has already checked that every item is a mapping, so the cast holds.
            val map = item as YamlValue.Mapping
            // An empty item would come out as a bare "-", which parseBlockSequence rejects.
            if (map.entries.isEmpty()) throw FrontmatterException("empty mapping items are not supported")
            var first = true
            for ((key, value) in map.entries) {
                // The first entry shares the dash line; later entries line up under its key at
                // itemIndent + 2, the entryIndent the parser expects.
                val prefix = if (first) "$pad- " else contPad
                emitMappingEntryValue(key, value, prefix, itemIndent + 2, sb)
                first = false
            }
        }
    }

    /**
     * Emits `prefix key: value`. [childIndent] is the key's own column: a nested sequence may sit
     * there, a nested mapping goes two columns past it.
     */
    private fun emitMappingEntryValue(
        key: String,
        value: YamlValue,
        prefix: String,
        childIndent: Int,
        sb: StringBuilder,
    ) {
        // With dashes at 2 and keys at 4, a nested mapping list gets its dashes at 4 (childIndent
        // - 2 plus 2) and a nested mapping goes to 6, the limits resolveKeyValue checks.
        sb.append(prefix).append(emitScalar(key))
        when (value) {
            is YamlValue.Scalar ->
                sb.append(": ").append(emitScalar(value.value)).append('\n')
            is YamlValue.Sequence -> emitSequenceUnderKey(value, childIndent - 2, sb)
            is YamlValue.Mapping -> {
                sb.append(":\n")
                emitMapping(value, childIndent + 2, sb)
            }
        }
    }

    private fun emitFlowSequence(seq: YamlValue.Sequence): String {
        val items = seq.items.joinToString(", ") { item ->
            val scalar = item as? YamlValue.Scalar
                ?: throw FrontmatterException("sequence items must be all scalars or all mappings, not mixed")
            // inFlow adds the list-specific characters to the quoting rules.
            emitScalar(scalar.value, inFlow = true)
        }
        return "[$items]"
    }

    /** Emits a key or value scalar, quoting it when needed (flow rules optional). */
    private fun emitScalar(s: String, inFlow: Boolean = false): String =
        if (isSafePlain(s, inFlow)) s else quoteDouble(s)

    private fun isSafePlain(s: String, inFlow: Boolean): Boolean {
        // An empty string would read back as a key with no value, so it is written as "".
        if (s.isEmpty()) return false
        // Leading or trailing spaces would be lost, because parsed values are trimmed.
        if (s != s.trim()) return false
        // Line breaks and tabs are escaped, because the parser works line by line and rejects tabs
        // in indentation.
        if (s.any { it == '\n' || it == '\t' || it == '\r' }) return false
        if (s[0] in plainUnsafeLead) return false
        // ": " or a trailing ':' would be taken as a key separator, and " #" would be cut off as a
        // comment.
        if (": " in s || s.endsWith(":") || " #" in s) return false
        // Inside a flow list, a comma would split the item and ']' would close the list.
        // A quote anywhere opens a quoted run when the list is split, so it is quoted too.
        if (inFlow && s.any { it == ',' || it == '[' || it == ']' || it == '{' || it == '}' || it == '"' || it == '\'' }) return false
        return true
    }

    /**
     * Escapes exactly what parseDoubleQuoted decodes, except '/', so a"b becomes "a\"b" and reads
     * back as a"b.
     */
    private fun quoteDouble(s: String): String = buildString {
        append('"')
        for (c in s) {
            when (c) {
                '\\' -> append("\\\\")
                '"' -> append("\\\"")
                '\n' -> append("\\n")
                '\r' -> append("\\r")
                '\t' -> append("\\t")
                else -> append(c)
            }
        }
        append('"')
    }

    // endregion

    private fun normalize(raw: String): String =
        raw.replace("\r\n", "\n").replace("\r", "\n")

    /**
     * Returns the first index at or after start with content, or lines.size if there is none,
     * which callers treat as end of input.
     */
    private fun skipBlankAndComments(lines: List<String>, start: Int): Int {
        var i = start
        while (i < lines.size && isBlankOrComment(lines[i])) i += 1
        return i
    }

    private fun isBlankOrComment(line: String): Boolean {
        val t = line.trim()
        // A line whose first non-blank character is '#' is a whole-line comment.
        return t.isEmpty() || t.startsWith("#")
    }

    private fun indentOf(line: String): Int {
        var i = 0
        while (i < line.length && line[i] == ' ') i += 1
        // A tab right after the leading spaces is rejected rather than given a guessed width;
        // lines holding only whitespace never get here, since callers skip blank lines first.
        if (i < line.length && line[i] == '\t') {
            throw FrontmatterException("tabs are not allowed for indentation")
        }
        return i
    }

    private companion object {
        /**
         * Both block parsers compare depth against this with '>', so depth 64 itself is still
         * allowed.
         */
        const val MAX_NESTING_DEPTH = 64
    }
}
