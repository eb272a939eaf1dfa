package de.valrodex.questlog.ui

class IndexedItemType<T>(private val items: List<T>) {
    // Every item shares the same (null) content type.
    operator fun invoke(index: Int): Any? {
        // Kept for its bounds check, so an out-of-range index still throws.
        items[index]
        return null
    }
}
