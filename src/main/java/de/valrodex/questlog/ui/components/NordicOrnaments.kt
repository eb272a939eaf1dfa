/*
 * Draws small vector ornaments on a Compose Canvas: two diamond toggle graphics that reflect a
 * checked flag, and an open chevron pointing left or right. Each function sizes its canvas from Dp
 * parameters, reads the pixel size back inside the draw scope, builds a Path from fractions of
 * width and height, and draws it. Stroke widths are given in dp and converted with toPx, so line
 * weight follows screen density. No state is shared between the functions.
 */
package de.valrodex.questlog.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Toggle-Grafik: uncheckiert offener Rand in [color], checkiert gefüllte Raute
 *  in [selectedColor]. */
@Composable
fun NordicSimpleDiamondToggleGraphic(
    checked: Boolean,
    color: Color,
    modifier: Modifier = Modifier,
    size: Dp = 20.dp,
    selectedColor: Color = color,
) {
    Canvas(modifier.size(size)) {
        // this.size is the canvas size in pixels, not the Dp parameter, which the same name
        // shadows here.
        val w = this.size.width
        val h = this.size.height
        val d = Path().apply {
            // Vertices sit at the edge midpoints, so the diamond touches all four sides; a 20dp
            // canvas at density 2 is 40px, giving (20,0), (40,20), (20,40), (0,20).
            moveTo(w / 2f, 0f); lineTo(w, h / 2f); lineTo(w / 2f, h); lineTo(0f, h / 2f); close()
        }
        // Checked fills the path with no outline, and unchecked draws only the outline.
        if (checked) {
            drawPath(d, selectedColor)
        } else {
            drawPath(d, color, style = Stroke(width = 1.6.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

/** Toggle-Grafik: Rautenrand in [color]; checkiert zusätzlich eine Innenraute mit Fadenkreuz
 *  in [selectedColor]. */
@Composable
fun NordicDiamondToggleGraphic(
    checked: Boolean,
    color: Color,
    modifier: Modifier = Modifier,
    size: Dp = 22.dp,
    selectedColor: Color = color,
) {
    Canvas(modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        val cx = w / 2f
        val cy = h / 2f
        val stroke = Stroke(width = 1.6.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        val diamond = Path().apply {
            moveTo(cx, 0f); lineTo(w, cy); lineTo(cx, h); lineTo(0f, cy); close()
        }
        // The outline is drawn in both states, and checked only adds to it.
        drawPath(diamond, color, style = stroke)
        if (checked) {
            val check = Stroke(width = 1.4.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
            val innerDiamond = Path().apply {
                // The 0.22 inset is taken from width even for vertical offsets, so it is equal on
                // all sides only on a square canvas; at 22px it is 4.84px, giving the top vertex
                // (11, 4.84).
                moveTo(cx, w * 0.22f)
                lineTo(w - w * 0.22f, cy)
                lineTo(cx, h - w * 0.22f)
                lineTo(w * 0.22f, cy)
                close()
            }
            drawPath(innerDiamond, selectedColor, style = check)
            // The crosshair lines end exactly on the inner diamond's vertices.
            drawLine(
                selectedColor,
                Offset(w * 0.22f, cy),
                Offset(w - w * 0.22f, cy),
                1.2.dp.toPx(),
                StrokeCap.Round,
            )
            drawLine(
                selectedColor,
                Offset(cx, w * 0.22f),
                Offset(cx, h - w * 0.22f),
                1.2.dp.toPx(),
                StrokeCap.Round,
            )
        }
    }
}

@Composable
fun NordicChevron(
    direction: ChevronDirection,
    color: Color,
    modifier: Modifier = Modifier,
    width: Dp = 8.dp,
    height: Dp = 12.dp,
) {
    // Width and height are separate, so the default canvas is 8 by 12, not square.
    Canvas(modifier.size(width, height)) {
        val w = this.size.width
        val h = this.size.height
        // The path is left open, so only two strokes are drawn.
        val path = Path().apply {
            when (direction) {
                ChevronDirection.Pointing_Right -> {
                    moveTo(0f, 0f)
                    lineTo(w, h / 2f)
                    lineTo(0f, h)
                }
                ChevronDirection.Pointing_Left -> {
                    moveTo(w, 0f)
                    lineTo(0f, h / 2f)
                    lineTo(w, h)
                }
            }
        }
        // With the default 8 by 12 size the tip angle is about 74°, which gives a miter ratio of
        // about 1.67. This is below the limit of 6, so the tip stays pointed.
        drawPath(
            path,
            color,
            style = Stroke(
                width = 1.6.dp.toPx(),
                cap = StrokeCap.Round,
                join = StrokeJoin.Miter,
                miter = 6f,
                pathEffect = PathEffect.cornerPathEffect(0f),
            ),
        )
    }
}
