package de.valrodex.questlog.data.day

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/**
 * The app's logical "today" for a [rollover] time of day.
 *
 * The calendar date flips at midnight; the logical date flips at the [rollover] time. A rollover
 * of midnight (`00:00`) gives the plain calendar date; a rollover before noon lags the calendar by
 * up to a day (e.g. 04:00 keeps 01:00 on yesterday); a rollover at or after noon pulls the rest of
 * the evening up into tomorrow (e.g. 20:00 makes Monday 21:00 Tuesday).
 *
 * [zone] and [now] default to the system zone and the current instant.
 */
fun logicalToday(
    rollover: LocalTime,
    zone: ZoneId = ZoneId.systemDefault(),
    now: Instant = Instant.now(),
): LocalDate {
    // The instant is read as wall-clock time in [zone], so one instant can give different logical
    // dates in different zones, and a daylight-saving shift moves the local time compared against
    // [rollover].
    val current = now.atZone(zone).toLocalDateTime()
    val calendarDate = current.toLocalDate()
    val calendarTime = current.toLocalTime()
    return when {
        rollover == LocalTime.MIDNIGHT -> calendarDate
        // A morning rollover holds back the date: with 04:00, Tuesday 01:00 counts as Monday. A
        // rollover of exactly 12:00 falls to the evening branch.
        rollover.hour < 12 ->
            if (calendarTime < rollover) calendarDate.minusDays(1) else calendarDate
        else ->
            if (calendarTime >= rollover) calendarDate.plusDays(1) else calendarDate
    }
}
