package de.valrodex.questlog.data.archive

/** Import/export scope; [wire] is the scope's serialized name. */
enum class ArchiveScope(val wire: String) {
    /** Everything: quests, day files, order, config. */
    FULL("full"),
    /** Logged data: quests, day files and quest order — no config. */
    LOG_DATA("log-data"),
    /** Quest definitions only, no log data. */
    QUESTS_ONLY("quests"),
    /** Configuration only. */
    SETTINGS("settings"),
    ;

    /**
     * Every scope except SETTINGS carries quests.
     */
    val includesQuests: Boolean get() = this != SETTINGS
    val includesDayPlans: Boolean get() = this == FULL || this == LOG_DATA
    val includesConfig: Boolean get() = this == FULL || this == SETTINGS
    /**
     * Order travels with day plans; only FULL and LOG_DATA include either.
     */
    val includesOrder: Boolean get() = this == FULL || this == LOG_DATA
}
