package de.valrodex.questlog.data.day

/**
 * Thrown when a day-plan file cannot be decoded. The message names the
 * bad field directly.
 */
class DayPlanFormatException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
