package de.valrodex.questlog.data.day

import java.time.LocalDate

/**
 * Stores one day per file; every lookup asks the storage again.
 *
 * An absent or unreadable day file yields `null`; [corruptFiles] lists the unreadable ones.
 */
interface DayPlanStore {
    /**
     * Returns null both for a missing day and for an unreadable one; corruptFiles() tells them
     * apart.
     */
    fun get(date: LocalDate): DayPlan?

    fun save(plan: DayPlan)

    fun delete(date: LocalDate): Boolean

    /** The newest readable day strictly before [before]. */
    fun mostRecentBefore(before: LocalDate): DayPlan?

    /** File names (not dates) of day files that are unreadable, sorted. */
    fun corruptFiles(): List<String>
}
