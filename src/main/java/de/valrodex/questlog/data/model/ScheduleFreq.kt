package de.valrodex.questlog.data.model

/** Repeat frequency of a [Schedule]. Unknown values parse as null. */
enum class ScheduleFreq(val wire: String) {
    Manual("manual"),
    Daily("daily"),
    Weekly("weekly"),
    Monthly("monthly"),
    Yearly("yearly"),
    ;

    companion object {
        /**
         * Exact, case-sensitive match on wire; null or unknown strings give null.
         */
        fun fromWire(value: String?): ScheduleFreq? = entries.firstOrNull { it.wire == value }
    }
}
