package de.valrodex.questlog.ui.theme

import androidx.compose.ui.unit.dp

// Cut-corner frame shape used by the Nordic theme.
internal val NordicChamfer = ChamferedRectangleShape(6.dp)
