/*
 * Maps each parchment image variant to its bundled drawable id. The when has no else, so a new
 * variant fails to compile until mapped here.
 */
package de.valrodex.questlog.ui.theme

import de.valrodex.questlog.R
import de.valrodex.questlog.data.config.ParchmentImageVariant

/**
 * Maps a [ParchmentImageVariant] to its bundled R.drawable id.
 */
internal fun drawableRes(variant: ParchmentImageVariant): Int = when (variant) {
    ParchmentImageVariant.AgedManuscript -> R.drawable.parchment_aged_manuscript
    ParchmentImageVariant.FoxedOld -> R.drawable.parchment_foxed_old
    ParchmentImageVariant.VellumGold -> R.drawable.parchment_vellum_gold
}
