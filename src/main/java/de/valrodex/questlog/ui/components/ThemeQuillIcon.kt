package de.valrodex.questlog.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.Create
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import de.valrodex.questlog.R
import de.valrodex.questlog.ui.theme.Theme
import de.valrodex.questlog.ui.theme.LocalActiveTheme

/**
 * Ikon "edit" sesuai tema: bulu pena (R.drawable.ic_quill_feather) di Parchment,
 * ikon edit Material biasa di tema lain.
 *
 * [tint] diteruskan ke `tint` Icon (default = LocalContentColor).
 */
@Composable
fun ThemeEditIcon(contentDescription: String?, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) {
    // Parchment uses one feather drawable for edit, quick log and edit plan, so these icons look
    // the same there.
    if (LocalActiveTheme.current is Theme.Parchment) {
        // tint is applied to the drawable, so the feather takes the content colour rather than its
        // own colours.
        Icon(painterResource(R.drawable.ic_quill_feather), contentDescription, modifier, tint = tint)
    } else {
        Icon(Icons.Default.Edit, contentDescription, modifier, tint = tint)
    }
}

/** Ikon "catat cepat" -- bulu pena di Parchment, pensil (Icons.Outlined.Create) di tema lain. */
@Composable
fun ThemeQuickLogIcon(contentDescription: String?, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) {
    if (LocalActiveTheme.current is Theme.Parchment) {
        Icon(painterResource(R.drawable.ic_quill_feather), contentDescription, modifier, tint = tint)
    } else {
        // Outside Parchment, quick log (outlined Create) and edit (filled Edit) show different
        // icons.
        Icon(Icons.Outlined.Create, contentDescription, modifier, tint = tint)
    }
}

/**
 * Ikon "edit rencana" — bulu pena di Parchment, dokumen-dengan-pensil pada tema lain.
 */
@Composable
fun ThemeEditPlanIcon(contentDescription: String?, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) {
    // Only the resource id depends on the theme, so both cases share one painterResource and Icon
    // call.
    val res = if (LocalActiveTheme.current is Theme.Parchment) R.drawable.ic_quill_feather
    else R.drawable.ic_edit_document
    Icon(painterResource(res), contentDescription, modifier, tint = tint)
}
