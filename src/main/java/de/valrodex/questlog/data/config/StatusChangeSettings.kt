package de.valrodex.questlog.data.config

/** Per-event overrides for the status-change dispatch. */
data class StatusChangeSettings(
    val mode: InteractionMode = InteractionMode.AUTO_WITH_ENTRY,
    val prompt: StatusChangePrompt = StatusChangePrompt(),
)
