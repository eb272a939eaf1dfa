package de.valrodex.questlog.data.quest

import de.valrodex.questlog.data.model.Quest

/** Result of scanning a quest directory: the quests that parsed, and the files that did not. */
data class QuestScan(
    val quests: List<Quest>,
    /** File names (not paths) of quest files that could not be parsed and were skipped. */
    val skippedFiles: List<String>,
)
