package de.valrodex.questlog.data.model

import java.io.Serializable
import java.time.LocalDate

/**
 * Repeat rule of a task. [start] is the date anchor; [catchUp] is the per-task
 * catch-up override. Serializable, so the quest form can keep an edited schedule in its saved state.
 */
data class Schedule(
    val freq: ScheduleFreq,
    val interval: Int = 1,
    /** weekly weekday set */
    val weekdays: List<Weekday> = emptyList(),
    /** monthly day-of-month */
    val monthDay: Int? = null,
    /** monthly Nth-weekday recurrence, e.g. 3rd Friday */
    val weekday: Weekday? = null,
    /** week ordinal for [weekday] */
    val week: Int? = null,
    /** yearly: month */
    val month: Int? = null,
    /** date anchor */
    val start: LocalDate? = null,
    /** per-task catch-up override */
    val catchUp: Boolean? = null,
) : Serializable {
    companion object {
        /**
         * Every field except freq keeps its default, so interval is 1, start is unset and catchUp
         * stays null.
         */
        val MANUAL = Schedule(freq = ScheduleFreq.Manual)

        /**
         * Like MANUAL, only freq is set; all other fields keep their defaults.
         */
        val DAILY = Schedule(freq = ScheduleFreq.Daily)
    }
}
