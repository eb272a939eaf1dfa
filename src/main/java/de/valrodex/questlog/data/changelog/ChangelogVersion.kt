package de.valrodex.questlog.data.changelog

/** Utilities for the app's `major.minor.patch[-suffix]` version names. */
object ChangelogVersion {

    /** The version without its suffix: `0.2.0-SNAPSHOT` -> `0.2.0`. */
    fun base(version: String): String = version.substringBefore('-').trim()

    /** Compares two `major.minor.patch` versions (a `-pre` suffix is ignored). */
    fun compare(a: String, b: String): Int {
        val x = parts(a)
        val y = parts(b)
        // Missing or non-numeric parts count as 0, so "1.2" equals "1.2.0"; parts compare as
        // numbers, so 1.10 is above 1.9.
        for (i in 0 until maxOf(x.size, y.size)) {
            val l = x.getOrElse(i) { 0 }
            val r = y.getOrElse(i) { 0 }
            if (l != r) return l.compareTo(r)
        }
        return 0
    }

    private fun parts(version: String): List<Int> =
        base(version).split('.').map { it.toIntOrNull() ?: 0 }
}
