@file:JvmName("LoadedDayKt")

package de.valrodex.questlog.data.day

import java.time.LocalDate

/** Nulls a [day] that isn't [today]. */
fun takeIfCurrent(
    day: LoadedDay?,
    today: LocalDate,
): LoadedDay? = day?.takeIf { it.isCurrent(today) }
