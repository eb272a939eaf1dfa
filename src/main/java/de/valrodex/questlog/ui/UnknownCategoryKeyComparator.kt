/*
 * Orders UnknownCategory values by key using compareValues' natural ordering.
 */
package de.valrodex.questlog.ui

class UnknownCategoryKeyComparator : Comparator<UnknownCategory> {
    override fun compare(a: UnknownCategory, b: UnknownCategory) = compareValues(a.key, b.key)
}
