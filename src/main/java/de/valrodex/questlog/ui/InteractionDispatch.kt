package de.valrodex.questlog.ui

import de.valrodex.questlog.data.config.InteractionMode
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.model.eventsWith

/**
 * Routes one quest interaction through the configured [InteractionMode]. [autoMutate] returns the
 * quest with the gesture applied.
 *
 *  - [InteractionMode.PROMPT]: [autoMutate] is not called; [onPrompt] opens the entry sheet instead.
 *  - [InteractionMode.AUTO_WITH_ENTRY]: commit `autoMutate()`'s quest plus an entry carrying
 *    [prefill] (see [eventsWith]).
 *  - [InteractionMode.AUTO_SILENT]: commit `autoMutate()`'s quest alone — no entry, no prompt.
 *
 * All writes go through [onCommit].
 */
internal fun dispatchInteraction(
    mode: InteractionMode,
    prefill: String,
    autoMutate: () -> Quest,
    onPrompt: () -> Unit,
    onCommit: (Quest) -> Unit,
) {
    when (mode) {
        // Nothing is committed here; any write happens later through the prompt's own flow.
        InteractionMode.PROMPT -> onPrompt()
        InteractionMode.AUTO_WITH_ENTRY -> {
            val mutated = autoMutate()
            // Events are derived from the already mutated quest, so the entry follows the
            // gesture's change.
            val events = mutated.eventsWith(prefill)
            onCommit(mutated.copy(events = events))
        }
        // autoMutate runs exactly once in both auto modes.
        InteractionMode.AUTO_SILENT -> onCommit(autoMutate())
    }
}
