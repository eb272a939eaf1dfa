package de.valrodex.questlog.data.model

/** Weekday wire values (lowercase, Monday-first). */
enum class Weekday(val wire: String, val iso: Int) {
    /**
     * iso follows java.time DayOfWeek numbering, so Monday is 1 and Sunday is 7.
     */
    Mo("mo", 1),
    Tu("tu", 2),
    We("we", 3),
    Th("th", 4),
    Fr("fr", 5),
    Sa("sa", 6),
    Su("su", 7),
    ;

    companion object {
        /**
         * Case-sensitive: "MO" or null gives null.
         */
        fun fromWire(value: String?): Weekday? = entries.firstOrNull { it.wire == value }

        /** ISO day-of-week (Mon=1 … Sun=7), as in java.time. */
        fun fromIso(iso: Int): Weekday? = entries.firstOrNull { it.iso == iso }
    }
}
