/*
 * Renders a Compose editor for a Schedule: a summary button opens a dialog whose body branches on
 * the frequency and shows the matching sub-editors for weekdays, day-of-month or nth-weekday,
 * interval, start date and catch-up. The editors never hold the schedule themselves; each edit
 * builds a new Schedule with copy and sends it up through onChange, so the caller must pass the
 * result back in before the UI shows it. Local remembered state only tracks which dialog or menu
 * is open and the wheel's draft value. Numbers are chosen in NumberField, which opens a snapping
 * NumberWheel and commits only on Done. The helpers at the end turn schedule fields into labels
 * and a one-line summary, and snapStart asks RecurrenceResolver for the first matching date when a
 * start is set.
 */
package de.valrodex.questlog.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.data.model.Schedule
import de.valrodex.questlog.data.model.ScheduleFreq
import de.valrodex.questlog.data.model.Weekday
import de.valrodex.questlog.data.recurrence.RecurrenceResolver
import de.valrodex.questlog.ui.components.LabeledBlock
import de.valrodex.questlog.ui.components.ThemeDropdownMenu
import de.valrodex.questlog.ui.components.ThemeDropdownMenuItem
import de.valrodex.questlog.ui.components.ThemeOutlinedButton
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

// value lists for the steppers / drop-downs
private val INTERVAL_VALUES = (1..99).toList()
/**
 * Negative days count back from the month's end, so -1 is the last day and -3 the third to last.
 * Zero is left out, which gives 41 entries with the negatives first, so they sit at the top of the
 * wheel.
 */
private val DAY_VALUES = (-10..-1).toList() + (1..31).toList()
/**
 * Indexed by month - 1, so month 1 maps to "Jan". Callers must keep month in 1..12.
 */
private val MONTHS = listOf("Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec")

// One tap opens the editor dialog (plus an optional date picker).
@Composable
fun ScheduleField(schedule: Schedule, catchUpDefault: Boolean, onChange: (Schedule) -> Unit) {
    // Only controls whether the dialog is showing. Edits are not staged here; each one reaches
    // onChange while the dialog is still open.
    var editing by remember { mutableStateOf(false) }
    LabeledBlock("Repeat") {
        ThemeOutlinedButton(onClick = { editing = true }) { Text(scheduleSummary(schedule)) }
    }
    if (editing) ScheduleDialog(schedule, catchUpDefault, { editing = false }, onChange)
}

@Composable
private fun ScheduleDialog(
    schedule: Schedule, catchUpDefault: Boolean, onDismiss: () -> Unit, onChange: (Schedule) -> Unit,
) {
    // Done and dismiss both just close the dialog. There is no cancel, because every change has
    // already gone out through onChange. The body sits in a scrolling column so that the longer
    // Yearly layout can still be reached.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Done") } },
        title = { Text("Repeat") },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                ScheduleEditorBody(schedule, catchUpDefault, onChange)
            }
        },
    )
}

@Composable
private fun ScheduleEditorBody(schedule: Schedule, catchUpDefault: Boolean, onChange: (Schedule) -> Unit) {
    // frequency picker; switching resets the schedule to that frequency's defaults
    EditorDropdown(ScheduleFreq.entries, schedule.freq, ::freqLabel) { picked ->
        onChange(defaultForFreq(picked, catchUpDefault))
    }

    // Each branch shows only the fields its frequency uses. Fields left over from another
    // frequency do not survive, because picking a new frequency replaces the whole schedule with
    // defaultForFreq.
    when (schedule.freq) {
        ScheduleFreq.Manual ->
            ScheduleHelp("Never shown automatically. Add it to a day yourself whenever you like.")

        ScheduleFreq.Daily -> IntervalRow(schedule, "day", onChange)

        ScheduleFreq.Weekly -> {
            WeekdayMultiPicker(schedule.weekdays) { onChange(schedule.copy(weekdays = it)) }
            IntervalRow(schedule, "week", onChange)
            // This only warns. A schedule with no weekdays is still passed up, and untoggling the
            // last chip produces one.
            if (schedule.weekdays.isEmpty()) ScheduleWarn("Pick at least one weekday.")
        }

        ScheduleFreq.Monthly -> {
            MonthlyModeEditor(schedule, onChange)
            IntervalRow(schedule, "month", onChange)
            ScheduleWarnings(schedule)
        }

        ScheduleFreq.Yearly -> {
            LabeledBlock("Month") {
                // A null month is shown as January here, and it is also summarised as "—" by
                // scheduleSummary.
                EditorDropdown((1..12).toList(), schedule.month ?: 1, { MONTHS[it - 1] }) {
                    onChange(schedule.copy(month = it))
                }
            }
            MonthlyModeEditor(schedule, onChange)
            IntervalRow(schedule, "year", onChange)
            ScheduleWarnings(schedule)
        }
    }

    // Manual schedules get no start or catch-up rows. The start row appears only once IntervalRow
    // has set a start, which happens when the interval goes above 1.
    if (schedule.freq != ScheduleFreq.Manual) {
        // the start date anchors the cycle when one is set
        schedule.start?.let { StartRow(schedule, it, onChange) }
        // an unset catch-up flag falls back to the default
        CatchUpRow(schedule.catchUp ?: catchUpDefault) { onChange(schedule.copy(catchUp = it)) }
    }
}

/**
 * Switching frequency drops every other field, including start and any weekday or month choices.
 * Each default has interval 1, so none of them needs a start date.
 */
private fun defaultForFreq(freq: ScheduleFreq, catchUpDefault: Boolean): Schedule = when (freq) {
    ScheduleFreq.Manual -> Schedule.MANUAL
    ScheduleFreq.Daily -> Schedule(ScheduleFreq.Daily, interval = 1, catchUp = catchUpDefault)
    ScheduleFreq.Weekly -> Schedule(ScheduleFreq.Weekly, interval = 1, weekdays = listOf(Weekday.Mo), catchUp = catchUpDefault)
    ScheduleFreq.Monthly -> Schedule(ScheduleFreq.Monthly, interval = 1, monthDay = 1, catchUp = catchUpDefault)
    ScheduleFreq.Yearly -> Schedule(ScheduleFreq.Yearly, interval = 1, monthDay = 1, month = 1, catchUp = catchUpDefault)
}

/** Multi-select weekday chips. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun WeekdayMultiPicker(selected: List<Weekday>, onChange: (List<Weekday>) -> Unit) {
    LabeledBlock("On") {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Weekday.entries.forEach { wd ->
                val on = wd in selected
                // Tapping a selected chip removes it, and tapping an unselected one appends it, so
                // duplicates cannot arise. The list keeps tap order; scheduleSummary sorts it by
                // iso for display.
                FilterChip(
                    selected = on,
                    onClick = { onChange(if (on) selected - wd else selected + wd) },
                    label = { Text(weekdayLabel(wd)) },
                )
            }
        }
    }
}

/** Monthly/Yearly: fixed calendar day vs. "second Tuesday", with sub-editors. */
@Composable
private fun MonthlyModeEditor(schedule: Schedule, onChange: (Schedule) -> Unit) {
    // The mode is not stored separately. A non-null monthDay means day-of-month mode, and a null
    // one means nth-weekday mode.
    val isDayMode = schedule.monthDay != null

    // switching modes clears the fields of the other mode
    LabeledBlock("Day") {
        // Entering day mode keeps an existing monthDay or starts at 1. Entering weekday mode keeps
        // an existing weekday and week, or starts at Monday and week 1.
        EditorDropdown(listOf(true, false), isDayMode, { if (it) "Day of month" else "Day of week" }) { dayMode ->
            onChange(if (dayMode) schedule.copy(monthDay = schedule.monthDay ?: 1, weekday = null, week = null)
                     else schedule.copy(monthDay = null, weekday = schedule.weekday ?: Weekday.Mo,
                                        week = schedule.week ?: 1))
        }
    }

    if (isDayMode) {
        val day = schedule.monthDay ?: 1
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The box shows a compact label and the text after it finishes the phrase. For
            // example, -3 shows "3" followed by "rd to last day of the month", and 21 shows "21"
            // followed by "st of the month".
            NumberField(day, DAY_VALUES, dayBoxLabel(day), ::dayWheelLabel) { onChange(schedule.copy(monthDay = it)) }
            Text(dayAfterText(day), modifier = Modifier.padding(start = 8.dp))
        }
    } else {
        val wd = schedule.weekday ?: Weekday.Mo
        LabeledBlock("Weekday") {
            EditorDropdown(Weekday.entries, wd, ::weekdayLabel) { onChange(schedule.copy(weekday = it)) }
        }
        LabeledBlock("Which ${weekdayFull(wd)}") {
            // Offers the first to fourth occurrence plus -1 for the last one in the month.
            EditorDropdown(listOf(1, 2, 3, 4, -1), schedule.week ?: 1, ::weekLabel) {
                onChange(schedule.copy(week = it))
            }
        }
    }
}

/** "Every N days/weeks/months/years" stepper row. */
@Composable
private fun IntervalRow(schedule: Schedule, unit: String, onChange: (Schedule) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Every", modifier = Modifier.padding(end = 8.dp))
        // The wheel allows intervals from 1 to 99.
        NumberField(schedule.interval, INTERVAL_VALUES) { value ->
            // An interval above 1 needs a start date, snapped to the first real
            // occurrence; going back to 1 drops it
            var next = schedule.copy(interval = value)
            // Moving from one interval above 1 to another keeps the existing start. A new start is
            // computed from today through snapStart, which resolves the rule with interval 1.
            if (value > 1 && next.start == null) next = next.copy(start = snapStart(next, LocalDate.now()))
            else if (value == 1) next = next.copy(start = null)
            onChange(next)
        }
        // The plural is formed by appending "s" to the unit, so 2 with "week" reads "weeks".
        Text(if (schedule.interval == 1) unit else "${unit}s", modifier = Modifier.padding(start = 8.dp))
    }
}

/** Start-date picker: anchors which cycles exist. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StartRow(schedule: Schedule, start: LocalDate, onChange: (Schedule) -> Unit) {
    var picking by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Starting", modifier = Modifier.padding(end = 8.dp))
        ThemeOutlinedButton(onClick = { picking = true }) { Text(START_FORMAT.format(start)) }
    }
    if (picking) {
        // The picker works in UTC milliseconds. The start is turned into UTC midnight and read
        // back in UTC, so the calendar day round-trips without any shift from the local zone.
        val state = rememberDatePickerState(initialSelectedDateMillis = start.toUtcMillis())
        DatePickerDialog(
            onDismissRequest = { picking = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let {
                        // A picked date is snapped through the schedule's rule as well, so a day
                        // that does not match moves to the date the resolver returns. If no date
                        // is selected, the start stays as it was and the dialog still closes.
                        onChange(schedule.copy(start = snapStart(schedule, it.localDateFromUtcMillis())))
                    }
                    picking = false
                }) { Text("Select") }
            },
            dismissButton = { TextButton(onClick = { picking = false }) { Text("Cancel") } },
        ) { DatePicker(state = state) }
    }
}

@Composable
private fun CatchUpRow(checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(top = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The caller passes an already resolved value. Any toggle writes an explicit true or
        // false, so after that the schedule's catchUp is no longer null.
        Checkbox(checked = checked, onCheckedChange = onChange)
        Text("Carry a missed day over until it's done", modifier = Modifier.padding(start = 4.dp))
    }
}

/** Theme-styled dropdown, not a Material popup. */
@Composable
private fun <T> EditorDropdown(
    options: List<T>, selected: T, label: (T) -> String, onPick: (T) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxWidth()) {
        ThemeOutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
            Text(label(selected), Modifier.weight(1f))
            Icon(Icons.Default.ArrowDropDown, "Choose")
        }
        ThemeDropdownMenu(open, { open = false }) {
            options.forEach { opt ->
                ThemeDropdownMenuItem({ Text(label(opt)) }, {
                    open = false
                    // Re-picking the current option does nothing. In the frequency dropdown this
                    // means choosing the same frequency again does not reset the schedule to its
                    // defaults.
                    if (opt != selected) onPick(opt)
                })
            }
        }
    }
}

/** Tappable value box -> opens a scrolling wheel dialog for the full value list. */
@Composable
private fun NumberField(
    value: Int,
    options: List<Int>,
    displayLabel: String = value.toString(),
    labelFor: (Int) -> String = { it.toString() },
    onChange: (Int) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    ThemeOutlinedButton(onClick = { open = true }) { Text(displayLabel, style = MaterialTheme.typography.bodyLarge) }
    if (open) {
        // This is remembered inside the open branch, so each time the dialog opens it starts again
        // from the current value. Wheel movement only updates the draft; Cancel and dismiss throw
        // it away.
        val draft = remember { mutableStateOf(value) }
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = { TextButton(onClick = { onChange(draft.value); open = false }) { Text("Done") } },
            dismissButton = { TextButton(onClick = { open = false }) { Text("Cancel") } },
            text = {
                NumberWheel(draft.value, options, labelFor) { draft.value = it }
            },
        )
    }
}

/** Vertically paging wheel that snaps to the nearest item; reports it via [onChange]. */
@Composable
private fun NumberWheel(value: Int, options: List<Int>, labelFor: (Int) -> String, onChange: (Int) -> Unit) {
    val itemHeight = 40.dp
    val itemPx = with(LocalDensity.current) { itemHeight.toPx() }
    // A value missing from options falls back to the first entry.
    val startIndex = options.indexOf(value).coerceAtLeast(0)
    val listState = rememberLazyListState(startIndex)
    val snap = rememberSnapFlingBehavior(listState)

    // index of the item currently centred in the viewport
    val centered by remember {
        derivedStateOf {
            // The top padding of two items puts item firstVisibleItemIndex in the centre slot when
            // the scroll offset is 0. Rounding the offset moves to the next item once it has
            // scrolled past half an item. For example, index 4 with a 25px offset and 40px items
            // gives round(0.625) = 1, so item 5 is centred.
            val idx = listState.firstVisibleItemIndex + Math.round(listState.firstVisibleItemScrollOffset / itemPx)
            idx.coerceIn(0, options.lastIndex)
        }
    }
    // Each change in the centred item is reported straight away; in NumberField that updates only
    // the draft. The check stops the current value from being reported back.
    LaunchedEffect(centered) {
        val v = options.getOrNull(centered)
        if (v != null && v != value) onChange(v)
    }

    // re-centre on a changed value, but not while a scroll is in progress
    LaunchedEffect(value) {
        // The value that the first effect reports matches the centred item, so this effect does
        // not scroll then. It scrolls only when the value changed from outside and no scroll is
        // running.
        if (!listState.isScrollInProgress && options.getOrNull(centered) != value)
            listState.scrollToItem(options.indexOf(value).coerceAtLeast(0))
    }

    // The box is five items tall. The two dividers, half an item above and below the centre, frame
    // the selection slot.
    Box(modifier = Modifier.height(itemHeight * 5).width(220.dp), contentAlignment = Alignment.Center) {
        HorizontalDivider(Modifier.offset(y = -itemHeight / 2))
        HorizontalDivider(Modifier.offset(y = itemHeight / 2))
        LazyColumn(
            state = listState,
            flingBehavior = snap,
            contentPadding = PaddingValues(vertical = itemHeight * 2),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            itemsIndexed(options) { i, option ->
                val isCenter = i == centered
                Box(
                    modifier = Modifier
                        .height(itemHeight)
                        .fillMaxWidth()
                        .then(
                            if (isCenter) Modifier.clip(RoundedCornerShape(24.dp))
                                .background(MaterialTheme.colorScheme.secondaryContainer)
                            else Modifier
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        labelFor(option),
                        style = if (isCenter) MaterialTheme.typography.titleLarge else MaterialTheme.typography.bodyLarge,
                        color = if (isCenter) MaterialTheme.colorScheme.onSecondaryContainer
                                else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

@Composable
private fun ScheduleWarnings(schedule: Schedule) {
    val day = schedule.monthDay
    // A warning appears only for positive days above 28. Days counted from the end never trigger
    // it, and the "Last" it suggests is the -1 entry in the day list.
    if (day != null && day > 28)
        ScheduleWarn("Months shorter than $day days fall back to their last day. " +
            "Set the day to \"Last\" for a consistent end-of-month schedule.")
}

@Composable
private fun ScheduleHelp(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 2.dp))
}

@Composable
private fun ScheduleWarn(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 4.dp))
}

/** Short read-out of a schedule for the collapsed picker. */
fun scheduleSummary(schedule: Schedule): String {
    val base = when (schedule.freq) {
        // Manual returns early, so it never gets the catch-up suffix.
        ScheduleFreq.Manual -> return "Manual (add by hand)"
        ScheduleFreq.Daily -> if (schedule.interval == 1) "Every day" else "Every ${schedule.interval} days"
        ScheduleFreq.Weekly -> {
            // An empty weekday list reads "—" instead of an empty phrase.
            val days = schedule.weekdays.sortedBy { it.iso }.joinToString(", ") { weekdayLabel(it) }.ifEmpty { "—" }
            (if (schedule.interval == 1) "Weekly" else "Every ${schedule.interval} weeks") + " on $days"
        }
        ScheduleFreq.Monthly -> (if (schedule.interval == 1) "Monthly" else "Every ${schedule.interval} months") +
            " ${monthlyDayPhrase(schedule)}"
        ScheduleFreq.Yearly -> {
            val month = schedule.month?.let { MONTHS[it - 1] } ?: "—"
            (if (schedule.interval == 1) "Yearly in $month" else "Every ${schedule.interval} years in $month") +
                ", ${monthlyDayPhrase(schedule)}"
        }
    }
    // Only an explicit true adds the suffix; a null catchUp does not, whatever the default is. For
    // example, Monthly with interval 3, monthDay -2 and catchUp true reads "Every 3 months on the
    // 2nd to last day · carries missed days".
    return if (schedule.catchUp == true) "$base · carries missed days" else base
}

/**
 * monthDay takes priority over week. Weekday mode with week 2 and Tu reads "on the 2nd Tue", and
 * week -1 becomes "last" after lowercasing. A week set without a weekday reads "—".
 */
private fun monthlyDayPhrase(s: Schedule): String = when {
    s.monthDay != null -> when {
        s.monthDay == -1 -> "on the last day"
        s.monthDay < -1 -> "on the ${-s.monthDay}${ordinalSuffix(-s.monthDay)} to last day"
        else -> "on day ${s.monthDay}"
    }
    s.week != null -> {
        val wd = s.weekday ?: return "—"
        "on the ${weekLabel(s.week).lowercase()} ${weekdayLabel(wd)}"
    }
    else -> "—"
}

/**
 * Unlike dayWheelLabel, the ordinal text is left out here because dayAfterText supplies it after
 * the box.
 */
private fun dayBoxLabel(monthDay: Int): String = when {
    monthDay >= 1 -> monthDay.toString()
    monthDay == -1 -> "Last"
    else -> (-monthDay).toString() // "3" = 3rd-to-last, unit follows in the row
}

/** Wheel labels for the day list; [dayBoxLabel] compacts these. */
private fun dayWheelLabel(monthDay: Int): String = when {
    monthDay >= 1 -> monthDay.toString()
    monthDay == -1 -> "Last"
    else -> "${-monthDay}${ordinalSuffix(-monthDay)} to last"
}

/** Phrase after the day-of-month box: "of the month" or "to last day of the month". */
private fun dayAfterText(monthDay: Int): String = when {
    monthDay >= 1 -> "${ordinalSuffix(monthDay)} of the month"
    monthDay == -1 -> "day of the month"
    else -> "${ordinalSuffix(-monthDay)} to last day of the month"
}

/**
 * The 11..13 check runs first, so 11, 12, 13 and 112 get "th", while 21 gets "st", 22 "nd" and 103
 * "rd". Callers pass only positive numbers.
 */
private fun ordinalSuffix(n: Int): String = when {
    n % 100 in 11..13 -> "th"
    n % 10 == 1 -> "st"
    n % 10 == 2 -> "nd"
    n % 10 == 3 -> "rd"
    else -> "th"
}

/** Move a date forward to the first occurrence of the schedule's rule, ignoring the interval. */
private fun snapStart(schedule: Schedule, from: LocalDate): LocalDate =
    RecurrenceResolver.nextOccurrence(schedule.copy(interval = 1), from, from) ?: from

private fun freqLabel(freq: ScheduleFreq): String = when (freq) {
    ScheduleFreq.Manual -> "Manual"
    ScheduleFreq.Daily -> "Daily"
    ScheduleFreq.Weekly -> "Weekly"
    ScheduleFreq.Monthly -> "Monthly"
    ScheduleFreq.Yearly -> "Yearly"
}

private fun weekdayLabel(wd: Weekday): String = when (wd) {
    Weekday.Mo -> "Mon"; Weekday.Tu -> "Tue"; Weekday.We -> "Wed"; Weekday.Th -> "Thu"
    Weekday.Fr -> "Fri"; Weekday.Sa -> "Sat"; Weekday.Su -> "Sun"
}

private fun weekdayFull(wd: Weekday): String = when (wd) {
    Weekday.Mo -> "Monday"; Weekday.Tu -> "Tuesday"; Weekday.We -> "Wednesday"; Weekday.Th -> "Thursday"
    Weekday.Fr -> "Friday"; Weekday.Sa -> "Saturday"; Weekday.Su -> "Sunday"
}

/**
 * Values other than -1 and 1..4 fall back to the plain number.
 */
private fun weekLabel(week: Int): String = when (week) {
    -1 -> "Last"; 1 -> "1st"; 2 -> "2nd"; 3 -> "3rd"; 4 -> "4th"
    else -> week.toString()
}

/**
 * UTC midnight of the date, in the form DatePicker expects for its selected millis.
 */
private fun LocalDate.toUtcMillis(): Long =
    atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

/**
 * Reads the millis in UTC so that the day DatePicker selected is kept as it is.
 */
private fun Long.localDateFromUtcMillis(): LocalDate =
    Instant.ofEpochMilli(this).atZone(ZoneOffset.UTC).toLocalDate()

/**
 * The default locale is read once, when the formatter is created, and decides the language of the
 * weekday and month names.
 */
private val START_FORMAT = DateTimeFormatter.ofPattern(
    "EEE, d MMM yyyy", Locale.getDefault())
