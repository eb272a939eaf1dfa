package de.valrodex.questlog.data.config

/** Per-event overrides for the objective-tick dispatch. */
data class ObjectiveTickSettings(
    val mode: InteractionMode = InteractionMode.AUTO_WITH_ENTRY,
    val prompt: ObjectiveTickPrompt = ObjectiveTickPrompt(),
    val auto: ObjectiveTickAuto = ObjectiveTickAuto(),
)
