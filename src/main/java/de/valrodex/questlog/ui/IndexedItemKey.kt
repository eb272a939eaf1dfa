/*
 * Turns an (index, item) key function into a lookup by index alone.
 */
package de.valrodex.questlog.ui

class IndexedItemKey<T>(private val key: (index: Int, item: T) -> Any, private val items: List<T>) {
    operator fun invoke(index: Int): Any = key(index, items[index])
}
