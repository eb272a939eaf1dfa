package de.valrodex.questlog.data.recurrence

import de.valrodex.questlog.data.model.Schedule
import de.valrodex.questlog.data.model.ScheduleFreq
import de.valrodex.questlog.data.model.Weekday
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Resolves when a recurring Quest is due from its [Schedule].
 *
 * All dates are calendar dates. Periods are counted from an anchor date (the Schedule's
 * `start`, else the creation date); nothing is due before the anchor.
 */
object RecurrenceResolver {
    /** How far ahead [nextOccurrence] looks before giving up (~4 years). */
    private const val LOOKAHEAD_DAYS = 366 * 4

    /** Fixed lookback checked by [previousOccurrence] before it reports no recent occurrence. */
    private const val LOOKBACK_DAYS = 62

    /** Whether [schedule] is due on [date], counted from [anchor] (= `start`, else the creation date). */
    fun isDue(schedule: Schedule, date: LocalDate, anchor: LocalDate): Boolean {
        if (date.isBefore(anchor)) return false
        return when (schedule.freq) {
            ScheduleFreq.Manual -> false
            // With interval 3, anchored on day 0, it is due on days 0, 3, 6, …
            ScheduleFreq.Daily -> inPhase(ChronoUnit.DAYS.between(anchor, date), schedule.interval)
            ScheduleFreq.Weekly -> {
                val weekday = Weekday.fromIso(date.dayOfWeek.value)
                weekday != null &&
                    schedule.weekdays.contains(weekday) &&
                    inPhase(
                        ChronoUnit.WEEKS.between(startOfWeek(anchor), startOfWeek(date)),
                        schedule.interval,
                    )
            }
            // Counts calendar months regardless of day: anchor Jan 31, interval 2 makes March in
            // phase.
            ScheduleFreq.Monthly ->
                monthDayMatches(schedule, date) &&
                    inPhase(monthsBetween(anchor, date), schedule.interval)
            ScheduleFreq.Yearly -> {
                // With no month set, a yearly schedule is never due.
                val month = schedule.month?.let { date.monthValue == it } ?: false
                month &&
                    monthDayMatches(schedule, date) &&
                    inPhase((date.year - anchor.year).toLong(), schedule.interval)
            }
        }
    }

    /** The first date on or after [from] that [schedule] is due, or null if none within a safe horizon. */
    fun nextOccurrence(schedule: Schedule, from: LocalDate, anchor: LocalDate): LocalDate? {
        if (schedule.freq == ScheduleFreq.Manual) return null
        // Nothing is due before the anchor, so start the search there.
        var date = if (from.isBefore(anchor)) anchor else from
        repeat(LOOKAHEAD_DAYS) {
            if (isDue(schedule, date, anchor)) return date
            date = date.plusDays(1)
        }
        return null
    }

    /** The most recent date on or before [onOrBefore] that [schedule] was due, checking a fixed trailing window. */
    fun previousOccurrence(schedule: Schedule, onOrBefore: LocalDate, anchor: LocalDate): LocalDate? {
        if (schedule.freq == ScheduleFreq.Manual) return null
        var date = onOrBefore
        // An occurrence more than 62 days back is reported as null.
        repeat(LOOKBACK_DAYS) {
            if (date.isBefore(anchor)) return null
            if (isDue(schedule, date, anchor)) return date
            date = date.minusDays(1)
        }
        return null
    }

    private fun inPhase(periodsBetween: Long, interval: Int): Boolean {
        if (periodsBetween < 0) return false
        // An interval of zero or less behaves as every period.
        val every = max(interval, 1)
        return periodsBetween % every == 0L
    }

    private fun monthDayMatches(schedule: Schedule, date: LocalDate): Boolean {
        schedule.monthDay?.let { day ->
            val lastDay = date.lengthOfMonth()
            // Negative = days from the end; -1 is the last day of the month.
            val target = if (day >= 1) min(day, lastDay) else (lastDay + day + 1).coerceAtLeast(1)
            return date.dayOfMonth == target
        }
        // monthDay wins when set; otherwise both weekday and week are required.
        val weekday = schedule.weekday ?: return false
        val week = schedule.week ?: return false
        val occurrence = nthWeekdayOfMonth(date.year, date.monthValue, weekday, week) ?: return false
        return date == occurrence
    }

    /**
     * The date of the [nth] occurrence of [weekday] in [year]-[month], where [nth] counts
     * from the start (1 = first … 4 = fourth) and -1 means the last occurrence. Returns null
     * when [nth] does not exist in that month (e.g. a fifth of a four-occurrence month).
     */
    fun nthWeekdayOfMonth(year: Int, month: Int, weekday: Weekday, nth: Int): LocalDate? {
        val first = LocalDate.of(year, month, 1)
        val firstMatch = first.plusDays(
            ((weekday.iso - first.dayOfWeek.value + 7) % 7).toLong(),
        )
        if (nth == -1) {
            var last = firstMatch
            while (last.plusWeeks(1).monthValue == month) last = last.plusWeeks(1)
            return last
        }
        // nth 0 or below -1 is never valid.
        if (nth < 1) return null
        val candidate = firstMatch.plusWeeks((nth - 1).toLong())
        return if (candidate.monthValue == month) candidate else null
    }

    private fun startOfWeek(date: LocalDate): LocalDate =
        date.minusDays((date.dayOfWeek.value - 1).toLong())

    private fun monthsBetween(a: LocalDate, b: LocalDate): Long =
        (b.year - a.year) * 12L + (b.monthValue - a.monthValue)
}
