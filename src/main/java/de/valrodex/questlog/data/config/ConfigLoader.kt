/*
 * Converts the stored config text to the typed UserConfig and back, using the injected
 * FrontmatterParser, which is the only state the loader holds. Loading goes from text to a
 * YamlValue document, through the schema version check, into parseConfig. parseConfig hands each
 * nested settings block to its own helper, and each helper reads its keys with a fallback taken
 * from the matching default object. Saving runs the other way: serialize builds the same nested
 * YamlValue tree, and saveToDir first checks the file it is about to replace. The key strings in
 * the serialize helpers and the parse helpers must match exactly, because a key renamed on one
 * side only quietly resets that setting to its default on the next load.
 */
package de.valrodex.questlog.data.config

import de.valrodex.questlog.data.atomicWriteText
import de.valrodex.questlog.data.frontmatter.FrontmatterCodecSupport
import de.valrodex.questlog.data.frontmatter.FrontmatterParser
import de.valrodex.questlog.data.frontmatter.YamlValue
import de.valrodex.questlog.data.frontmatter.asBoolOr
import de.valrodex.questlog.data.frontmatter.asBoolOrNull
import de.valrodex.questlog.data.frontmatter.boolOr
import de.valrodex.questlog.data.frontmatter.enumOr
import de.valrodex.questlog.data.frontmatter.floatIn
import de.valrodex.questlog.data.frontmatter.intIn
import de.valrodex.questlog.data.frontmatter.scalarText
import java.io.File

/**
 * Reads and writes the app-wide [UserConfig] (`.questlog/config.yml`). A missing or unparsable
 * file yields [UserConfig.DEFAULT]; missing fields fall back to the per-field default, so
 * older/trimmed files still load.
 *
 * Parsing is bound to the current [SCHEMA_VERSION] (a missing or different version throws rather
 * than being guessed at) and an existing file that does not parse faithfully is backed up to
 * `config.yml.bak` before being replaced. Writes are atomic.
 */
class ConfigLoader(
    private val parser: FrontmatterParser,
) {

    /** Loads the config inside [questDir], or defaults if absent. */
    fun loadFromDir(questDir: File): UserConfig {
        val file = configFile(questDir)
        // Only a regular file is read. A missing path, or a directory at that path, gives null,
        // which load turns into UserConfig.DEFAULT. Read errors thrown by readText are not caught
        // here.
        return load(if (file.isFile) file.readText() else null)
    }

    /**
     * Writes [config] to `.questlog/config.yml` in [questDir] (created on demand) in the current
     * [SCHEMA_VERSION], atomically.
     */
    fun saveToDir(questDir: File, config: UserConfig) {
        val file = configFile(questDir)
        // The backup runs only when a non-blank file exists that parsesFaithfully rejects, for
        // example one with a different schema_version or malformed YAML. A file that parses is
        // overwritten without a copy.
        if (file.isFile) {
            val existing = file.readText()
            if (existing.isNotBlank() && !parsesFaithfully(existing)) {
                // overwrite = true keeps only the most recently rejected file in config.yml.bak;
                // any earlier backup is replaced.
                file.copyTo(File(file.parentFile, "$CONFIG_FILE.bak"), overwrite = true)
            }
        }
        // This creates .questlog on the first save. It runs after the backup step, which can only
        // run when the file, and so its directory, already exists.
        file.parentFile?.mkdirs()
        // serialize always writes SCHEMA_VERSION, so the file written here passes
        // requireSchemaVersion on the next load.
        file.atomicWriteText(serialize(config))
    }

    /** Whether [raw] parses — including the version check — as the typed [UserConfig]. */
    private fun parsesFaithfully(raw: String): Boolean = try {
        // Follows the same steps as load, but every failure becomes false instead of a default or
        // a thrown error. That includes a malformed document, the version check and a parseConfig
        // error.
        val doc = parser.parseDocument(raw)
        // A document with no entries counts as faithful, which matches load returning defaults for
        // it without a version check. Such a file is replaced without a backup.
        if (doc.entries.isNotEmpty()) {
            requireSchemaVersion(doc)
            parseConfig(doc)
        }
        true
    } catch (_: Exception) {
        false
    }

    /** Parses the config file [raw] (or null) into a [UserConfig]; falls back to defaults. */
    fun load(raw: String?): UserConfig {
        // Null, empty or whitespace-only text returns defaults before the parser is called.
        if (raw.isNullOrBlank()) return UserConfig.DEFAULT
        // Malformed YAML is swallowed here and gives defaults.
        val doc = try {
            parser.parseDocument(raw)
        } catch (_: Exception) {
            return UserConfig.DEFAULT
        }
        if (doc.entries.isEmpty()) return UserConfig.DEFAULT
        // This call sits outside both try blocks. A missing or mismatched schema_version therefore
        // reaches the caller of load or loadFromDir as an exception instead of producing defaults.
        requireSchemaVersion(doc)
        // Any failure inside parseConfig throws away the whole file and returns
        // UserConfig.DEFAULT, not just the faulty section. One example is a 'categories' node that
        // is not a mapping.
        return try {
            parseConfig(doc)
        } catch (_: Exception) {
            UserConfig.DEFAULT
        }
    }

    /** Serializes [config] to the YAML text written to `.questlog/config.yml`. */
    fun serialize(config: UserConfig): String {
        // LinkedHashMap keeps insertion order, so schema_version is the first entry passed to the
        // serializer, followed by the category blocks and then settings.
        val root = LinkedHashMap<String, YamlValue>()
        // The version is written as a plain scalar string, "1" for the current version.
        root["schema_version"] = YamlValue.Scalar(SCHEMA_VERSION.toString())
        // An empty list is left out entirely. On load an absent block falls back to
        // UserConfig.DEFAULT.categories, so an empty category list loads back as the default list,
        // not as an empty one.
        serializeCategories(config.categories)?.let { root["categories"] = it }
        serializeCategories(config.recurringCategories)?.let { root["recurring_categories"] = it }
        // settings is always written in full, so every setting appears explicitly in the saved
        // file.
        root["settings"] = serializeSettings(config.settings)
        return parser.serializeDocument(YamlValue.Mapping(root))
    }

    /** A `categories` mapping: id -> {display_name, color?}. Null when the list is empty. */
    private fun serializeCategories(categories: List<Category>): YamlValue.Mapping? {
        if (categories.isEmpty()) return null
        // associate keeps list order. If two categories share a key, only the last one is kept.
        // Example: Category(key = "work", displayName = "Work", color = null) becomes work:
        // {display_name: Work} with no color key.
        return YamlValue.Mapping(categories.associate { category ->
            category.key to YamlValue.Mapping(LinkedHashMap<String, YamlValue>().apply {
                this["display_name"] = YamlValue.Scalar(category.displayName)
                // A null color is left out rather than written as an empty scalar. parseCategories
                // likewise reads an empty color back as null.
                category.color?.let { this["color"] = YamlValue.Scalar(it) }
            })
        })
    }

    /** The nested `settings:` mapping: every flag plus the nested setting blocks. */
    private fun serializeSettings(s: UserSettings): YamlValue.Mapping = YamlValue.Mapping(
        mapOf(
            "group_done_objectives" to bool(s.groupDoneObjectives),
            "pre_select_unfinished_from_last_day" to bool(s.preSelectUnfinishedFromLastDay),
            "pre_select_recurring" to bool(s.preSelectRecurring),
            "pre_select_due_today" to bool(s.preSelectDueToday),
            "default_page" to YamlValue.Scalar(s.defaultPage.wire),
            "show_whats_new_after_update" to bool(s.showWhatsNewAfterUpdate),
            "recurrence_catch_up" to bool(s.recurrenceCatchUp),
            "carry_overdue" to bool(s.carryOverdue),
            "status_change" to YamlValue.Mapping(
                mapOf(
                    "mode" to YamlValue.Scalar(s.statusChange.mode.wire),
                    "prompt" to YamlValue.Mapping(
                        mapOf("history_default" to bool(s.statusChange.prompt.historyDefault)),
                    ),
                ),
            ),
            "objective_tick" to YamlValue.Mapping(
                mapOf(
                    "mode" to YamlValue.Scalar(s.objectiveTick.mode.wire),
                    "prompt" to YamlValue.Mapping(
                        mapOf(
                            "history_default" to bool(s.objectiveTick.prompt.historyDefault),
                            "complete_last_default" to bool(s.objectiveTick.prompt.completeLastDefault),
                        ),
                    ),
                    "auto" to YamlValue.Mapping(mapOf("complete_last" to bool(s.objectiveTick.auto.completeLast))),
                ),
            ),
            "appearance" to YamlValue.Mapping(buildMap {
                // The theme is written as free text, not as an enum wire value. parseAppearance
                // falls back to the default theme only when the value is missing or empty.
                put("theme", YamlValue.Scalar(s.appearance.theme))
                // Wasteland uses the full background block: enabled plus all five alpha values.
                put("wasteland_background_image", bgImage(s.appearance.wastelandBackgroundImage))
                put("wasteland_palette", YamlValue.Scalar(s.appearance.wastelandPalette.wire))
                // The three phosphor floats are written with Float.toString, so 0.35f becomes
                // "0.35". parseAppearance reads tint and row_underlay back with the range 0..1 and
                // glow with 0..2.
                put("wasteland_phosphor", YamlValue.Mapping(mapOf(
                    "tint" to YamlValue.Scalar(s.appearance.wastelandPhosphor.tint.toString()),
                    "row_underlay" to YamlValue.Scalar(s.appearance.wastelandPhosphor.rowUnderlay.toString()),
                    "glow" to YamlValue.Scalar(s.appearance.wastelandPhosphor.glow.toString()),
                )))
                // The CRT block nests scanlines, noise and static. The key "static" holds the
                // staticTexture field, and parseAppearance reads the same three names back from
                // the crt sub-mapping.
                put("wasteland_crt", YamlValue.Mapping(mapOf(
                    "scanlines" to YamlValue.Mapping(mapOf(
                        "enabled" to bool(s.appearance.wastelandCrt.scanlines.enabled),
                        "intensity" to YamlValue.Scalar(s.appearance.wastelandCrt.scanlines.intensity.toString()),
                        "dark_thickness" to YamlValue.Scalar(s.appearance.wastelandCrt.scanlines.darkThickness.toString()),
                        "bright_thickness" to YamlValue.Scalar(s.appearance.wastelandCrt.scanlines.brightThickness.toString()),
                    )),
                    "noise" to YamlValue.Mapping(mapOf(
                        "enabled" to bool(s.appearance.wastelandCrt.noise.enabled),
                        "intensity" to YamlValue.Scalar(s.appearance.wastelandCrt.noise.intensity.toString()),
                        "density" to YamlValue.Scalar(s.appearance.wastelandCrt.noise.density.toString()),
                        "refresh_hz" to YamlValue.Scalar(s.appearance.wastelandCrt.noise.refreshHz.toString()),
                    )),
                    "static" to YamlValue.Mapping(mapOf(
                        "enabled" to bool(s.appearance.wastelandCrt.staticTexture.enabled),
                        "intensity" to YamlValue.Scalar(s.appearance.wastelandCrt.staticTexture.intensity.toString()),
                    )),
                )))
                // The Nordic block puts the variant directly after enabled and three Nordic-only
                // settings at the end. parseAppearance reads variant, accent_inverted,
                // selected_chip_alpha and fab_alpha from this same nested mapping, so moving any
                // of them on one side only would lose the value.
                put("nordic_background_image", bgImage(
                    s.appearance.nordicBackgroundImage,
                    "variant" to YamlValue.Scalar(s.appearance.nordicBackground.wire),
                    extra = listOf(
                        "accent_inverted" to bool(s.appearance.nordicAccentInverted),
                        "selected_chip_alpha" to num(s.appearance.nordicSelectedChipAlpha),
                        "fab_alpha" to num(s.appearance.nordicFabAlpha),
                    ),
                ))
                put("parchment_palette", YamlValue.Scalar(s.appearance.parchmentPalette.wire))
                put("parchment_ink_bleed", YamlValue.Scalar(s.appearance.parchmentInkBleed.toString()))
                // Parchment leaves out sidebar_alpha and dropdown_alpha. On load those two fields
                // therefore always come from the parchment defaults.
                put("parchment_background_image", bgImage(
                    s.appearance.parchmentBackgroundImage,
                    "variant" to YamlValue.Scalar(s.appearance.parchmentImageVariant.wire),
                    includeSidebarDropdown = false,
                ))
                // Per-theme values are flattened into top-level keys with a theme prefix
                // (minimal_, nordic_, wasteland_, parchment_) rather than nested mappings. The
                // same applies to date formats, font scales, checkbox styles and day view
                // dividers.
                put("minimal_date_format", YamlValue.Scalar(s.appearance.dateFormat.minimal.wire))
                put("nordic_date_format", YamlValue.Scalar(s.appearance.dateFormat.nordic.wire))
                put("wasteland_date_format", YamlValue.Scalar(s.appearance.dateFormat.wasteland.wire))
                put("parchment_date_format", YamlValue.Scalar(s.appearance.dateFormat.parchment.wire))
                // Font scales are read back with floatIn over the range 0.7..1.6.
                put("minimal_font_scale", YamlValue.Scalar(s.appearance.fontScale.minimal.toString()))
                put("nordic_font_scale", YamlValue.Scalar(s.appearance.fontScale.nordic.toString()))
                put("wasteland_font_scale", YamlValue.Scalar(s.appearance.fontScale.wasteland.toString()))
                put("parchment_font_scale", YamlValue.Scalar(s.appearance.fontScale.parchment.toString()))
                put("parchment_header_ornament", YamlValue.Scalar(s.appearance.parchmentHeaderOrnament.wire))
                put("minimal_checkbox_styles", cbStyles(s.appearance.checkboxStyles.minimal))
                put("nordic_checkbox_styles", cbStyles(s.appearance.checkboxStyles.nordic))
                put("wasteland_checkbox_styles", cbStyles(s.appearance.checkboxStyles.wasteland))
                put("parchment_checkbox_styles", cbStyles(s.appearance.checkboxStyles.parchment))
                put("minimal_day_view_dividers", bool(s.appearance.dayViewDividers.minimal))
                put("nordic_day_view_dividers", bool(s.appearance.dayViewDividers.nordic))
                put("wasteland_day_view_dividers", bool(s.appearance.dayViewDividers.wasteland))
                put("parchment_day_view_dividers", bool(s.appearance.dayViewDividers.parchment))
                // The positions mapping is written only when at least one background has a stored
                // position. An absent mapping loads as an empty map.
                s.appearance.nordicBackgroundPositions.takeIf { it.isNotEmpty() }?.let { positions ->
                    put("nordic_background_positions", YamlValue.Mapping(
                        buildMap {
                            // Iterating the enum entries rather than the map gives a fixed key
                            // order whatever order the map holds. Each key is the enum wire value
                            // that parseAppearance looks up.
                            NordicBackground.entries.forEach { bg ->
                                positions[bg]?.let { put(bg.wire, num(it)) }
                            }
                        },
                    ))
                }
            }),
            "day_view_tick" to YamlValue.Mapping(
                mapOf(
                    "recurring" to YamlValue.Mapping(
                        mapOf(
                            "mode" to YamlValue.Scalar(s.dayViewTick.recurring.mode.wire),
                            "prompt" to YamlValue.Mapping(
                                mapOf("history_default" to bool(s.dayViewTick.recurring.prompt.historyDefault)),
                            ),
                            "auto" to YamlValue.Mapping(
                                mapOf("on_untick" to YamlValue.Scalar(s.dayViewTick.recurring.auto.onUntick.wire)),
                            ),
                        ),
                    ),
                    "non_recurring" to YamlValue.Mapping(
                        mapOf(
                            "mode" to YamlValue.Scalar(s.dayViewTick.nonRecurring.mode.wire),
                            "prompt" to YamlValue.Mapping(
                                mapOf(
                                    "history_default" to bool(s.dayViewTick.nonRecurring.prompt.historyDefault),
                                    "complete_default" to bool(s.dayViewTick.nonRecurring.prompt.completeDefault),
                                ),
                            ),
                            "auto" to YamlValue.Mapping(
                                mapOf(
                                    "complete" to bool(s.dayViewTick.nonRecurring.auto.complete),
                                    "on_untick" to YamlValue.Scalar(s.dayViewTick.nonRecurring.auto.onUntick.wire),
                                ),
                            ),
                        ),
                    ),
                ),
            ),
        ),
    )

    /**
     * Always writes the literal lowercase strings "true" or "false".
     */
    private fun bool(value: Boolean) = YamlValue.Scalar(if (value) "true" else "false")

    /**
     * Uses Float.toString output, so 1f is written as "1.0" and 0.25f as "0.25".
     */
    private fun num(value: Float) = YamlValue.Scalar(value.toString())

    /**
     * Builds one background image block. afterEnabled places an optional entry directly after
     * enabled. includeSidebarDropdown = false drops the two alphas that a theme lacks. Extra
     * entries are appended last, and buildMap keeps this insertion order.
     */
    private fun bgImage(
        o: BackgroundImageOptions,
        afterEnabled: Pair<String, YamlValue>? = null,
        includeSidebarDropdown: Boolean = true,
        extra: List<Pair<String, YamlValue>> = emptyList(),
    ): YamlValue.Mapping = YamlValue.Mapping(buildMap {
        put("enabled", bool(o.enabled))
        afterEnabled?.let { (key, value) -> put(key, value) }
        put("overlay_alpha", num(o.overlayAlpha))
        if (includeSidebarDropdown) {
            put("sidebar_alpha", num(o.sidebarAlpha))
            put("dropdown_alpha", num(o.dropdownAlpha))
        }
        put("app_header_alpha", num(o.appHeaderAlpha))
        put("log_item_alpha", num(o.logItemAlpha))
        // An extra entry with the same key as an earlier one replaces it, because put overwrites.
        extra.forEach { (key, value) -> put(key, value) }
    })

    /**
     * Writes one mapping per theme with the three checkbox style wire values. parseCheckboxStyles
     * reads back the same three keys.
     */
    private fun cbStyles(s: CheckboxStyleSet): YamlValue.Mapping = YamlValue.Mapping(
        mapOf(
            "objective" to YamlValue.Scalar(s.objective.wire),
            "dialog" to YamlValue.Scalar(s.dialog.wire),
            "day_view_tick" to YamlValue.Scalar(s.dayViewTick.wire),
        ),
    )

    /** Rejects an absent or non-[SCHEMA_VERSION] `schema_version`. */
    private fun requireSchemaVersion(doc: YamlValue.Mapping) {
        // The constructor reference lets the shared check build a ConfigFormatException labelled
        // for this file. load lets that exception propagate, while parsesFaithfully catches it.
        FrontmatterCodecSupport.requireSchemaVersion(
            doc.entries, SCHEMA_VERSION, "config", ::ConfigFormatException
        )
    }

    /**
     * Categories fall back to the defaults when the block is absent, empty or has only blank keys.
     * settings always parses, with fallbacks field by field.
     */
    private fun parseConfig(doc: YamlValue.Mapping): UserConfig = UserConfig(
        categories = parseCategories(doc.entries["categories"]) ?: UserConfig.DEFAULT.categories,
        recurringCategories = parseCategories(doc.entries["recurring_categories"])
            ?: UserConfig.DEFAULT.recurringCategories,
        settings = parseSettings(doc.entries["settings"]),
    )

    /** Parses a `categories` mapping into the ordered category list; null when absent/empty. */
    private fun parseCategories(node: YamlValue?): List<Category>? {
        // An absent node means use the defaults. Only a node that is present but not a mapping is
        // an error, and it fails the whole parse.
        node ?: return null
        val map = node as? YamlValue.Mapping
            ?: throw IllegalArgumentException("'categories' must be a mapping")
        // Blank ids are dropped. If nothing remains, the result is null and parseConfig uses the
        // default list instead.
        return map.entries
            .filterKeys { it.isNotBlank() }
            .map { (id, value) ->
                val entry = (value as? YamlValue.Mapping)?.entries
                    ?: throw IllegalArgumentException("category '$id' must be a mapping")
                // A missing, non-scalar or empty display_name falls back to the id. Example: work:
                // {} becomes Category(key = "work", displayName = "work", color = null).
                Category(
                    key = id,
                    displayName = (entry["display_name"] as? YamlValue.Scalar)?.value
                        ?.ifEmpty { null } ?: id,
                    color = (entry["color"] as? YamlValue.Scalar)?.value?.ifEmpty { null },
                )
            }
            .takeIf { it.isNotEmpty() }
    }

    /** Parses the `settings:` mapping (missing keys / unknown values to the defaults). */
    private fun parseSettings(node: YamlValue?): UserSettings {
        // A settings node that is missing or not a mapping yields UserSettings.DEFAULT as a whole.
        val map = (node as? YamlValue.Mapping)?.entries ?: return UserSettings.DEFAULT
        // The fallbacks for the top-level flags here are literal true/false values, not fields
        // read from UserSettings.DEFAULT. Changing one of those defaults therefore also means
        // changing the literal here.
        return UserSettings(
            groupDoneObjectives = parseBool(map["group_done_objectives"], false),
            preSelectUnfinishedFromLastDay =
            parseBool(map["pre_select_unfinished_from_last_day"], true),
            preSelectRecurring = parseBool(map["pre_select_recurring"], true),
            preSelectDueToday = parseBool(map["pre_select_due_today"], true),
            defaultPage = map["default_page"].enumOr(UserSettings.DEFAULT.defaultPage, DefaultPage::fromWire),
            showWhatsNewAfterUpdate = parseBool(map["show_whats_new_after_update"], true),
            recurrenceCatchUp = parseBool(map["recurrence_catch_up"], false),
            carryOverdue = parseBool(map["carry_overdue"], true),
            statusChange = parseStatusChange(map["status_change"]),
            objectiveTick = parseObjectiveTick(map["objective_tick"]),
            dayViewTick = parseDayViewTick(map["day_view_tick"]),
            appearance = parseAppearance(map["appearance"]),
        )
    }

    /**
     * Reads the flattened appearance mapping that serializeSettings writes. Every field falls back
     * to the matching field of a new AppearanceSettings(), so a missing or wrongly typed
     * sub-mapping resets only the fields beneath it.
     */
    private fun parseAppearance(node: YamlValue?): AppearanceSettings {
        val defaults = AppearanceSettings()
        val map = (node as? YamlValue.Mapping)?.entries ?: return defaults
        // Each sub-mapping lookup gives null when the key is absent or not a mapping. The later
        // ?.get calls then pass null to the helpers, which return the given default.
        val waste = (map["wasteland_phosphor"] as? YamlValue.Mapping)?.entries
        val crt = (map["wasteland_crt"] as? YamlValue.Mapping)?.entries
        val scanlines = (crt?.get("scanlines") as? YamlValue.Mapping)?.entries
        val noise = (crt?.get("noise") as? YamlValue.Mapping)?.entries
        val static = (crt?.get("static") as? YamlValue.Mapping)?.entries
        // ds holds the CRT defaults, used repeatedly in the fields below.
        val ds = defaults.wastelandCrt
        // Position values are read with floatIn over -1..1 with 0 as the fallback. Only
        // backgrounds whose wire name appears in the mapping get an entry, so a partial mapping
        // gives a partial map.
        return AppearanceSettings(
            theme = map["theme"].scalarText()?.takeIf { it.isNotEmpty() } ?: defaults.theme,
            nordicBackground = ((map["nordic_background_image"] as? YamlValue.Mapping)?.entries?.get("variant")).enumOr(defaults.nordicBackground, NordicBackground::fromWire),
            nordicBackgroundPositions = (map["nordic_background_positions"] as? YamlValue.Mapping)?.entries?.let { posMap ->
                NordicBackground.entries.mapNotNull { bg ->
                    posMap[bg.wire]?.let { bg to it.floatIn(-1f, 1f, 0f) }
                }.toMap()
            } ?: emptyMap(),
            nordicBackgroundImage = parseBackgroundImage(
                (map["nordic_background_image"] as? YamlValue.Mapping)?.entries, defaults.nordicBackgroundImage,
            ),
            wastelandBackgroundImage = parseBackgroundImage(
                (map["wasteland_background_image"] as? YamlValue.Mapping)?.entries, defaults.wastelandBackgroundImage,
            ),
            wastelandPalette = map["wasteland_palette"].enumOr(defaults.wastelandPalette, WastelandPalette::fromWire),
            wastelandPhosphor = WastelandPhosphor(
                tint = waste?.get("tint").floatIn(0f, 1f, defaults.wastelandPhosphor.tint),
                rowUnderlay = waste?.get("row_underlay").floatIn(0f, 1f, defaults.wastelandPhosphor.rowUnderlay),
                glow = waste?.get("glow").floatIn(0f, 2f, defaults.wastelandPhosphor.glow),
            ),
            wastelandCrt = WastelandCrt(
                scanlines = ScanlineSpec(
                    enabled = parseBool(scanlines?.get("enabled"), ds.scanlines.enabled),
                    intensity = scanlines?.get("intensity").floatIn(0f, 1f, ds.scanlines.intensity),
                    darkThickness = scanlines?.get("dark_thickness").intIn(1, 4, ds.scanlines.darkThickness),
                    brightThickness = scanlines?.get("bright_thickness").intIn(1, 4, ds.scanlines.brightThickness),
                ),
                noise = NoiseSpec(
                    enabled = parseBool(noise?.get("enabled"), ds.noise.enabled),
                    intensity = noise?.get("intensity").floatIn(0f, 1f, ds.noise.intensity),
                    density = noise?.get("density").floatIn(0f, 1f, ds.noise.density),
                    refreshHz = noise?.get("refresh_hz").intIn(1, 20, ds.noise.refreshHz),
                ),
                staticTexture = StaticSpec(
                    enabled = parseBool(static?.get("enabled"), ds.staticTexture.enabled),
                    intensity = static?.get("intensity").floatIn(0f, 1f, ds.staticTexture.intensity),
                ),
            ),
            nordicSelectedChipAlpha = ((map["nordic_background_image"] as? YamlValue.Mapping)?.entries?.get("selected_chip_alpha")).floatIn(
                0f, 1f, defaults.nordicSelectedChipAlpha,
            ),
            nordicFabAlpha = ((map["nordic_background_image"] as? YamlValue.Mapping)?.entries?.get("fab_alpha")).floatIn(
                0f, 1f, defaults.nordicFabAlpha,
            ),
            checkboxStyles = PerTheme(
                minimal  = parseCheckboxStyles(map, "minimal_checkbox_styles",  defaults.checkboxStyles.minimal),
                nordic   = parseCheckboxStyles(map, "nordic_checkbox_styles",   defaults.checkboxStyles.nordic),
                wasteland = parseCheckboxStyles(map, "wasteland_checkbox_styles", defaults.checkboxStyles.wasteland),
                parchment = parseCheckboxStyles(map, "parchment_checkbox_styles", defaults.checkboxStyles.parchment),
            ),
            nordicAccentInverted = parseBool(
                (map["nordic_background_image"] as? YamlValue.Mapping)?.entries?.get("accent_inverted"),
                defaults.nordicAccentInverted,
            ),
            parchmentPalette = map["parchment_palette"].enumOr(defaults.parchmentPalette, ParchmentPalette::fromWire),
            parchmentImageVariant = ((map["parchment_background_image"] as? YamlValue.Mapping)?.entries?.get("variant")).enumOr(
                defaults.parchmentImageVariant, ParchmentImageVariant::fromWire,
            ),
            parchmentInkBleed = map["parchment_ink_bleed"].floatIn(0f, 3f, defaults.parchmentInkBleed),
            parchmentBackgroundImage = parseBackgroundImage(
                (map["parchment_background_image"] as? YamlValue.Mapping)?.entries, defaults.parchmentBackgroundImage,
            ),
            dateFormat = PerTheme(
                minimal      = map["minimal_date_format"].enumOr(defaults.dateFormat.minimal,   DateFormatStyle::fromWire),
                nordic       = map["nordic_date_format"].enumOr(defaults.dateFormat.nordic,    DateFormatStyle::fromWire),
                wasteland    = map["wasteland_date_format"].enumOr(defaults.dateFormat.wasteland, DateFormatStyle::fromWire),
                parchment    = map["parchment_date_format"].enumOr(defaults.dateFormat.parchment, DateFormatStyle::fromWire),
            ),
            fontScale = PerTheme(
                minimal   = map["minimal_font_scale"].floatIn(0.7f, 1.6f, defaults.fontScale.minimal),
                nordic    = map["nordic_font_scale"].floatIn(0.7f, 1.6f, defaults.fontScale.nordic),
                wasteland = map["wasteland_font_scale"].floatIn(0.7f, 1.6f, defaults.fontScale.wasteland),
                parchment = map["parchment_font_scale"].floatIn(0.7f, 1.6f, defaults.fontScale.parchment),
            ),
            parchmentHeaderOrnament = map["parchment_header_ornament"].enumOr(
                defaults.parchmentHeaderOrnament,
                HeaderOrnamentStyle::fromWire,
            ),
            dayViewDividers = PerTheme(
                minimal   = map.boolOr("minimal_day_view_dividers",   defaults.dayViewDividers.minimal),
                nordic    = map.boolOr("nordic_day_view_dividers",    defaults.dayViewDividers.nordic),
                wasteland = map.boolOr("wasteland_day_view_dividers", defaults.dayViewDividers.wasteland),
                parchment = map.boolOr("parchment_day_view_dividers", defaults.dayViewDividers.parchment),
            ),
        )
    }

    /**
     * Shared by all three themes. A null map gives d field by field, and each alpha is read with
     * floatIn over 0..1. For parchment, the missing sidebar_alpha and dropdown_alpha keys give
     * null lookups and keep the values from d.
     */
    private fun parseBackgroundImage(map: Map<String, YamlValue>?, d: BackgroundImageOptions): BackgroundImageOptions =
        BackgroundImageOptions(
            enabled = parseBool(map?.get("enabled"), d.enabled),
            overlayAlpha = map?.get("overlay_alpha").floatIn(0f, 1f, d.overlayAlpha),
            sidebarAlpha = map?.get("sidebar_alpha").floatIn(0f, 1f, d.sidebarAlpha),
            dropdownAlpha = map?.get("dropdown_alpha").floatIn(0f, 1f, d.dropdownAlpha),
            appHeaderAlpha = map?.get("app_header_alpha").floatIn(0f, 1f, d.appHeaderAlpha),
            logItemAlpha = map?.get("log_item_alpha").floatIn(0f, 1f, d.logItemAlpha),
        )

    /**
     * A missing or non-mapping entry at key gives d unchanged. Each of the three styles falls back
     * on its own, so one unknown wire value does not reset the other two.
     */
    private fun parseCheckboxStyles(m: Map<String, YamlValue>, key: String, d: CheckboxStyleSet): CheckboxStyleSet {
        val t = (m[key] as? YamlValue.Mapping)?.entries
        return CheckboxStyleSet(
            objective    = t?.get("objective").enumOr(d.objective,    CheckboxStyle::fromWire),
            dialog       = t?.get("dialog").enumOr(d.dialog,       CheckboxStyle::fromWire),
            dayViewTick  = t?.get("day_view_tick").enumOr(d.dayViewTick,  CheckboxStyle::fromWire),
        )
    }

    /**
     * Unlike the other tick parsers, this one returns the defaults object at once when the node is
     * not a mapping. The result is the same as falling back field by field.
     */
    private fun parseStatusChange(node: YamlValue?): StatusChangeSettings {
        val defaults = StatusChangeSettings()
        val map = (node as? YamlValue.Mapping)?.entries ?: return defaults
        return StatusChangeSettings(
            mode = parseMode(map["mode"], defaults.mode),
            prompt = StatusChangePrompt(
                historyDefault = parseBool(
                    (map["prompt"] as? YamlValue.Mapping)?.entries?.get("history_default"),
                    defaults.prompt.historyDefault,
                ),
            ),
        )
    }

    /**
     * There is no early return here. A missing node makes map, prompt and auto null, and every
     * field then takes its default from ObjectiveTickSettings().
     */
    private fun parseObjectiveTick(node: YamlValue?): ObjectiveTickSettings {
        val defaults = ObjectiveTickSettings()
        val map = (node as? YamlValue.Mapping)?.entries
        val prompt = (map?.get("prompt") as? YamlValue.Mapping)?.entries
        val auto = (map?.get("auto") as? YamlValue.Mapping)?.entries
        return ObjectiveTickSettings(
            mode = parseMode(map?.get("mode"), defaults.mode),
            prompt = ObjectiveTickPrompt(
                historyDefault = parseBool(prompt?.get("history_default"), defaults.prompt.historyDefault),
                completeLastDefault = parseBoolOrNull(prompt?.get("complete_last_default"))
                    ?: defaults.prompt.completeLastDefault,
            ),
            auto = ObjectiveTickAuto(
                completeLast = parseBool(auto?.get("complete_last"), defaults.auto.completeLast),
            ),
        )
    }

    /**
     * Follows the day_view_tick layout from serializeSettings. recurring holds mode,
     * prompt.history_default and auto.on_untick. non_recurring adds prompt.complete_default and
     * auto.complete. Each level may be missing without affecting the others.
     */
    private fun parseDayViewTick(node: YamlValue?): DayViewTickSettings {
        val defaults = DayViewTickSettings()
        val map = (node as? YamlValue.Mapping)?.entries
        val recurring = (map?.get("recurring") as? YamlValue.Mapping)?.entries
        val recurringPrompt = (recurring?.get("prompt") as? YamlValue.Mapping)?.entries
        val recurringAuto = (recurring?.get("auto") as? YamlValue.Mapping)?.entries
        val nonRecurring = (map?.get("non_recurring") as? YamlValue.Mapping)?.entries
        val nrPrompt = (nonRecurring?.get("prompt") as? YamlValue.Mapping)?.entries
        val nrAuto = (nonRecurring?.get("auto") as? YamlValue.Mapping)?.entries
        return DayViewTickSettings(
            recurring = DayViewTickRecurringSettings(
                mode = parseMode(recurring?.get("mode"), defaults.recurring.mode),
                prompt = DayViewTickRecurringPrompt(
                    historyDefault =
                    parseBool(recurringPrompt?.get("history_default"), defaults.recurring.prompt.historyDefault),
                ),
                auto = DayViewTickRecurringAuto(
                    onUntick = parseOnUntick(recurringAuto?.get("on_untick"), defaults.recurring.auto.onUntick),
                ),
            ),
            nonRecurring = DayViewTickNonRecurringSettings(
                mode = parseMode(nonRecurring?.get("mode"), defaults.nonRecurring.mode),
                prompt = DayViewTickNonRecurringPrompt(
                    historyDefault =
                    parseBool(nrPrompt?.get("history_default"), defaults.nonRecurring.prompt.historyDefault),
                    completeDefault = parseBoolOrNull(nrPrompt?.get("complete_default"))
                        ?: defaults.nonRecurring.prompt.completeDefault,
                ),
                auto = DayViewTickNonRecurringAuto(
                    complete = parseBool(nrAuto?.get("complete"), defaults.nonRecurring.auto.complete),
                    onUntick = parseOnUntick(nrAuto?.get("on_untick"), defaults.nonRecurring.auto.onUntick),
                ),
            ),
        )
    }

    // Forward-compatible parsers: a missing or unknown value keeps the default.

    private fun parseOnUntick(node: YamlValue?, default: OnUntick): OnUntick = node.enumOr(default, OnUntick::fromWire)

    /**
     * Used by status_change, objective_tick and both day_view_tick branches, so a new
     * InteractionMode wire value needs handling only in fromWire.
     */
    private fun parseMode(node: YamlValue?, default: InteractionMode): InteractionMode =
        node.enumOr(default, InteractionMode::fromWire)

    private fun parseBool(node: YamlValue?, default: Boolean): Boolean = node.asBoolOr(default)

    /**
     * Returns null rather than a default; callers add their fallback with ?:.
     */
    private fun parseBoolOrNull(node: YamlValue?): Boolean? = node.asBoolOrNull()

    /** `<quest-dir>/.questlog/config.yml`. */
    private fun configFile(questDir: File): File {
        // The path is relative to questDir, giving questDir/.questlog/config.yml.
        return File(File(questDir, CONFIG_SUBDIR), CONFIG_FILE)
    }

    /**
     * configFile joins these names, and the backup name is CONFIG_FILE followed by ".bak".
     * SCHEMA_VERSION is the only value checked against, so raising it makes existing files fail to
     * load until they are written again.
     */
    companion object {
        private const val CONFIG_FILE = "config.yml"
        private const val CONFIG_SUBDIR = ".questlog"

        /** Version of the config file this app writes and understands. */
        const val SCHEMA_VERSION = 1
    }
}
