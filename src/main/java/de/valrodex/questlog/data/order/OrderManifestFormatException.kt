package de.valrodex.questlog.data.order

/** Thrown for a structurally invalid `order.yml` (e.g. `lists` not a map, or
 *  an order entry that is not a valid UUID). */
class OrderManifestFormatException(message: String) : RuntimeException(message)
