/*
 * Turns instants and calendar dates into display strings in the user's chosen DateFormatStyle,
 * which composables read from a composition local instead of taking it as a parameter. Every
 * instant is converted through the system default zone held in one shared property. The Ordinal
 * and Scroll styles are assembled by hand in English, while every other style goes through a
 * DateTimeFormatter. The year-less variants of the localized styles come from regex-editing the
 * locale's own pattern, and MilitaryShort output is uppercased after formatting.
 */
package de.valrodex.questlog.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

import de.valrodex.questlog.data.config.DateFormatStyle
import de.valrodex.questlog.data.model.QuestStatus

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.chrono.IsoChronology
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.util.Locale

/**
 * SystemMedium applies wherever no provider supplies a style; being static, a change to the
 * provided value recomposes the whole subtree under the provider rather than only the readers.
 */
val LocalDateFormat = staticCompositionLocalOf { DateFormatStyle.SystemMedium }

/**
 * Read once when the file's top-level properties initialize, so a later change of the device zone
 * is not seen by these formatters.
 */
private val zone: ZoneId = ZoneId.systemDefault()

/**
 * A fresh formatter is built per call; withZone is required because an Instant has no date fields
 * of its own until a zone is attached. SystemLong with time pairs a LONG date with a SHORT time.
 */
private fun formatter(style: DateFormatStyle, withTime: Boolean): DateTimeFormatter = when (style) {
    DateFormatStyle.SystemMedium -> if (withTime) DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withZone(zone) else DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withZone(zone)
    DateFormatStyle.SystemLong -> if (withTime) DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG, FormatStyle.SHORT).withZone(zone) else DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withZone(zone)
    DateFormatStyle.SystemShort -> if (withTime) DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withZone(zone) else DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withZone(zone)
    DateFormatStyle.Iso -> if (withTime) DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(zone) else DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(zone)
    DateFormatStyle.DayMonthYear -> if (withTime) DateTimeFormatter.ofPattern("d MMMM yyyy, HH:mm").withZone(zone) else DateTimeFormatter.ofPattern("d MMMM yyyy").withZone(zone)
    DateFormatStyle.DayWeekFull -> if (withTime) DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy, HH:mm").withZone(zone) else DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy").withZone(zone)
    DateFormatStyle.MilitaryShort -> if (withTime) DateTimeFormatter.ofPattern("d MMM yyyy HH:mm").withZone(zone) else DateTimeFormatter.ofPattern("d MMM yyyy").withZone(zone)
    // formatDateInternal routes these two styles away before calling here, so this
    // IllegalStateException only fires if a new caller skips that routing.
    DateFormatStyle.Ordinal,
    DateFormatStyle.Scroll,
    -> error("$style is rendered by formatOrdinal/formatScroll, not formatter()")
}

/** Month+day only (plus weekday for the DayWeekFull style) — for dates whose year is implied
 *  by context. */
private fun noYearFormatter(style: DateFormatStyle): DateTimeFormatter = when (style) {
    // The JDK has no year-less localized date style, so these three styles are derived by
    // stripping the year from the localized pattern.
    DateFormatStyle.SystemMedium -> localizedNoYearFormatter(FormatStyle.MEDIUM)
    DateFormatStyle.SystemLong -> localizedNoYearFormatter(FormatStyle.LONG)
    DateFormatStyle.SystemShort -> localizedNoYearFormatter(FormatStyle.SHORT)
    // Fixed patterns.
    DateFormatStyle.Iso -> DateTimeFormatter.ofPattern("MM-dd").withZone(zone)
    DateFormatStyle.DayMonthYear -> DateTimeFormatter.ofPattern("d MMMM").withZone(zone)
    DateFormatStyle.DayWeekFull -> DateTimeFormatter.ofPattern("EEEE, d MMMM").withZone(zone)
    DateFormatStyle.MilitaryShort -> DateTimeFormatter.ofPattern("d MMM").withZone(zone)
    DateFormatStyle.Ordinal,
    DateFormatStyle.Scroll,
    -> error("$style is rendered by formatOrdinal/formatScroll, not noYearFormatter()")
}

/** Localized month+day: take the style's localized pattern, cut the year pattern out, render. */
private fun localizedNoYearFormatter(style: FormatStyle): DateTimeFormatter {
    val locale = Locale.getDefault()
    // Passing null as the time style asks for a date-only pattern; the locale is read per call, so
    // a locale change takes effect on the next format.
    val localized = DateTimeFormatterBuilder.getLocalizedDateTimePattern(style, null, IsoChronology.INSTANCE, locale)
    // Remove the year token, any separators clinging to it and the year word beside it (a quoted
    // literal or 年/년), then collapse leftover whitespace (e.g. "MMM d, y" → "MMM d",
    // "d 'de' MMMM 'de' y" → "d 'de' MMMM", "y年M月d日" → "M月d日").
    val withoutYear = localized.replace(Regex("""('[^']*'[^\p{L}']*)?[^\p{L}']*[Yyu]+[^\p{L}']*('[^']*'\.?|[年년])?"""), " ").replace(Regex("\\s+"), " ").trim()
    // If the stripped pattern is rejected, the fallback keeps the year, so output may show a year
    // despite the no-year request.
    return try {
        DateTimeFormatter.ofPattern(withoutYear, locale).withZone(zone)
    } catch (e: IllegalArgumentException) {
        // Pattern wound up unparseable: fall back to the locale's full localized date of the same style.
        DateTimeFormatter.ofLocalizedDate(style).withLocale(locale).withZone(zone)
    }
}

private fun ordinalSuffix(day: Int): String {
    // 11, 12 and 13 take "th" despite ending in 1–3: 12 → "12th", while 22 → "22nd" and 31 →
    // "31st".
    val special = day in 11..13
    return when {
        special -> "th"
        day % 10 == 1 -> "st"
        day % 10 == 2 -> "nd"
        day % 10 == 3 -> "rd"
        else -> "th"
    }
}

private fun formatOrdinal(date: LocalDate, time: String? = null, includeYear: Boolean = true): String {
    val day = date.dayOfMonth
    // Month names are fixed to English to match the English suffixes, e.g. 1 March 2024 with time
    // "09:05" gives "1st of March, 2024, at 09:05".
    val month = date.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
    val dateStr = buildString {
        append(day).append(ordinalSuffix(day))
        append(" of ").append(month)
        if (includeYear) append(", ").append(date.year)
    }
    return if (time != null) "$dateStr, at $time" else dateStr
}

private fun formatScroll(date: LocalDate, time: String? = null, includeYear: Boolean = true): String {
    val day = date.dayOfMonth
    val month = date.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
    val dateStr = buildString {
        // Example: 3 March 2024 without time gives "the 3rd day of March, in the year 2024".
        append("the ").append(day).append(ordinalSuffix(day))
        append(" day of ").append(month)
        if (includeYear) append(", in the year ").append(date.year)
    }
    return if (time != null) "$dateStr, at $time" else dateStr
}

private fun formatDateInternal(instant: Instant, style: DateFormatStyle, withTime: Boolean): String {
    if (style == DateFormatStyle.Scroll) {
        val zdt = instant.atZone(zone)
        // Zeroing seconds and nanos makes LocalTime.toString print only hours and minutes, e.g.
        // 09:05 instead of 09:05:30, always in 24-hour form whatever the locale.
        val time = if (withTime) zdt.toLocalTime().withSecond(0).withNano(0).toString() else null
        return formatScroll(zdt.toLocalDate(), time, includeYear = true)
    }
    if (style == DateFormatStyle.Ordinal) {
        val zdt = instant.atZone(zone)
        val time = if (withTime) zdt.toLocalTime().withSecond(0).withNano(0).toString() else null
        return formatOrdinal(zdt.toLocalDate(), time, includeYear = true)
    }
    // The formatter's zone converts the instant, so the shown day follows the system zone, not
    // UTC.
    val formatted = formatter(style, withTime).format(instant)
    return if (style == DateFormatStyle.MilitaryShort) formatted.uppercase() else formatted
}

private fun formatDateNoYearInternal(date: LocalDate, style: DateFormatStyle): String {
    if (style == DateFormatStyle.Scroll) {
        return formatScroll(date, time = null, includeYear = false)
    }
    if (style == DateFormatStyle.Ordinal) {
        return formatOrdinal(date, time = null, includeYear = false)
    }
    // The date is lifted to midnight in the same zone the formatter uses, so the rendered month
    // and day equal the given date.
    val formatted = noYearFormatter(style).format(date.atStartOfDay(zone))
    return if (style == DateFormatStyle.MilitaryShort) formatted.uppercase() else formatted
}

/**
 * Reads LocalDateFormat.current, so this can only be called during composition.
 */
@Composable
fun formatInstant(instant: Instant): String {
    val style = LocalDateFormat.current
    return formatDateInternal(instant, style, withTime = true)
}

/**
 * Only the first character of the wire value is capitalized, e.g. "active" → "Active"; the result
 * is not localized.
 */
fun statusLabel(status: QuestStatus): String =
    status.wire.replaceFirstChar { it.uppercase() }

@Composable
fun formatDate(instant: Instant): String {
    val style = LocalDateFormat.current
    return formatDateInternal(instant, style, withTime = false)
}

/** Like [formatDate] but without the year — month+day (+weekday) only. */
@Composable
fun formatDateNoYear(date: LocalDate): String {
    val style = LocalDateFormat.current
    return formatDateNoYearInternal(date, style)
}
