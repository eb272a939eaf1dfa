package de.valrodex.questlog.data.config

/** Date format styles, each with the name used in the config. */
enum class DateFormatStyle(val wire: String) {
    SystemMedium("system_medium"),
    SystemLong("system_long"),
    SystemShort("system_short"),
    Iso("iso"),
    DayMonthYear("day_month_year"),
    Ordinal("ordinal"),
    DayWeekFull("day_week_full"),
    MilitaryShort("military_short"),
    Scroll("scroll");

    companion object {
        /**
         * Returns null for a null or unknown name; matching is exact, so casing must agree.
         */
        fun fromWire(value: String?): DateFormatStyle? = entries.firstOrNull { it.wire == value }
    }
}
