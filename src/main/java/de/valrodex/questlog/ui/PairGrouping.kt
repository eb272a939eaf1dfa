/*
 * Adapts flag/string pairs to Kotlin's Grouping, keying each pair by itself, so eachCount tallies
 * duplicates.
 */
package de.valrodex.questlog.ui

import kotlin.collections.Grouping

class PairGrouping(private val source: Sequence<Pair<Boolean, String>>) : Grouping<Pair<Boolean, String>, Pair<Boolean, String>> {
    override fun sourceIterator() = source.iterator()
    override fun keyOf(element: Pair<Boolean, String>) = element
}
