package de.valrodex.questlog.data.quest

/** Thrown when a quest file does not follow the quest file format. */
class QuestFormatException(message: String, cause: Throwable? = null) : Exception(message, cause)
