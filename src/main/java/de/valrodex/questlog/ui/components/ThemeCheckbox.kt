/*
 * Provides a themed checkbox: ThemeCheckbox takes a CheckboxShape, using Square when it is null,
 * and hands off to either Material's Checkbox or one of several hand-drawn toggles. Each custom
 * toggle is a 40dp Box that becomes clickable only when a callback is given and enabled is true,
 * and then reports the inverted checked value. The toggles keep no state of their own, so the
 * caller must pass the new value back as checked. Inside the box, a 24dp Canvas, images tinted
 * from the colour scheme, a text glyph or an icon draws the checked or unchecked look.
 * dialogCheckboxOverride reads the dialog style from LocalThemeStyle so dialogs can pass it on as
 * the shape.
 */
package de.valrodex.questlog.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.R
import de.valrodex.questlog.ui.theme.CheckboxShape
import de.valrodex.questlog.ui.theme.Theme
import de.valrodex.questlog.ui.theme.LocalActiveTheme
import de.valrodex.questlog.ui.theme.LocalThemeStyle
import de.valrodex.questlog.ui.theme.toShape

/**
 * SVG path commands in a square coordinate space of InkCheckMarkViewport units.
 * InkCheckFilledToggle parses them once per composition and uses the result only as the erasing
 * shape in its checked state.
 */
private const val InkCheckMarkPathData = "M17.47 250.9C88.82 328.1 158 397.6 224.5 485.5c72.3-143.8 146.3-288.1 268.4-444.37L460 26.06C356.9 135.4 276.8 238.9 207.2 361.9c-48.4-43.6-126.62-105.3-174.38-137z"

/**
 * Side length of that path's coordinate space. Dividing a target pixel size by it gives the
 * drawing scale, so path data in another space would need this value changed to match.
 */
private const val InkCheckMarkViewport = 512f

/**
 * A checkbox that renders in the given checkbox style.
 * [shape] selects the checkbox style; leave null for the standard square checkbox.
 */
@Composable
fun ThemeCheckbox(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: CheckboxShape? = null,
) {
    // A null shape falls back to Square. That is the only branch that uses Material's own
    // Checkbox, and so the only one whose look changes when enabled is false. The other branches
    // use enabled only to decide whether clicks are handled.
    val cs = shape ?: CheckboxShape.Square
    when (cs) {
        CheckboxShape.Square ->
            Checkbox(
                checked = checked,
                onCheckedChange = onCheckedChange,
                modifier = modifier,
                enabled = enabled,
            )

        // Both diamond styles share DiamondCheckbox, and the lattice flag picks which graphic is
        // drawn.
        CheckboxShape.SimpleDiamond ->
            DiamondCheckbox(checked, onCheckedChange, modifier, enabled, lattice = false)

        CheckboxShape.LatticeDiamond ->
            DiamondCheckbox(checked, onCheckedChange, modifier, enabled, lattice = true)

        CheckboxShape.RectangleX ->
            RectangleXCheckbox(checked, onCheckedChange, modifier, enabled)

        // The remaining toggles are public and take a role. Here each one is given Role.Checkbox
        // so accessibility services announce it as a checkbox.
        CheckboxShape.QuillCheck ->
            QuillCheckToggle(
                checked,
                onCheckedChange,
                modifier,
                enabled,
                Role.Checkbox
            )

        CheckboxShape.WaxSeal ->
            WaxSealToggle(
                checked,
                onCheckedChange,
                modifier,
                enabled,
                Role.Checkbox
            )

        CheckboxShape.InkedX ->
            InkedXToggle(
                checked,
                onCheckedChange,
                modifier,
                enabled,
                Role.Checkbox
            )

        CheckboxShape.CircleCheck ->
            CircleCheckToggle(
                checked,
                onCheckedChange,
                modifier,
                enabled,
                Role.Checkbox
            )

        CheckboxShape.InkCheckFilled ->
            InkCheckFilledToggle(
                checked,
                onCheckedChange,
                modifier,
                enabled,
                Role.Checkbox
            )

        CheckboxShape.InkCheckOutlined ->
            InkCheckOutlinedToggle(
                checked,
                onCheckedChange,
                modifier,
                enabled,
                Role.Checkbox
            )
    }
}

/**
 * Fixes RectangleXToggle's role to Role.Checkbox, so the dispatcher can call it with the same four
 * arguments it passes to the other private wrapper.
 */
@Composable
private fun RectangleXCheckbox(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier,
    enabled: Boolean
) = RectangleXToggle(
    checked = checked, onCheckedChange = onCheckedChange,
    modifier = modifier, enabled = enabled, role = Role.Checkbox,
)

/**
 * Dialog checkbox style from the active theme's extended tokens. Pass the result as
 * [ThemeCheckbox]'s shape in dialog composables so the setting is applied.
 */
@Composable
fun dialogCheckboxOverride(): CheckboxShape =
    LocalThemeStyle.current.dialogCheckbox.toShape()

@Composable
private fun DiamondCheckbox(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier,
    enabled: Boolean,
    lattice: Boolean,
) {
    // onSurface is passed to both graphics as the base colour. Only the simple diamond also
    // receives fillColor, so the Parchment primary override has no effect on the lattice style.
    val onSurface = MaterialTheme.colorScheme.onSurface
    val active = LocalActiveTheme.current
    // For the Parchment theme use primary as the fill colour.
    val fillColor =
        if (active is Theme.Parchment) {
            MaterialTheme.colorScheme.primary
        } else {
            onSurface
        }

    // The 40dp box gives a touch area larger than the drawn graphic, which the box centres.
    Box(
        modifier = modifier
            .size(40.dp)
            .then(
                if (onCheckedChange != null && enabled) {
                    // Reports the inverse of the current value rather than flipping local state,
                    // so nothing redraws until the caller passes the new value back as checked.
                    // With a null callback or enabled set to false, no clickable modifier is
                    // added: taps are ignored and no checkbox role is exposed. The other toggles
                    // below repeat this pattern.
                    Modifier.clickable(role = Role.Checkbox) { onCheckedChange(!checked) }
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center,
    ) {
        if (lattice) {
            NordicDiamondToggleGraphic(checked, onSurface)
        } else {
            NordicSimpleDiamondToggleGraphic(checked, onSurface, selectedColor = fillColor)
        }
    }
}

/**
 * Draws a square outline whether or not the box is checked, and adds a check image over it when
 * checked. Both are centred in the 40dp box, and the role is forwarded to clickable.
 */
@Composable
fun QuillCheckToggle(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier,
    enabled: Boolean,
    role: Role
) {
    val onSurface = MaterialTheme.colorScheme.onSurface

    Box(
        modifier = modifier
            .size(40.dp)
            .then(
                if (onCheckedChange != null && enabled) {
                    Modifier.clickable(role = role) { onCheckedChange(!checked) }
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // 1. DRAW THE BOX (ALWAYS)
        Canvas(modifier = Modifier.size(24.dp)) {
            // Draw the primary border in its entirety.
            drawRect(
                color = onSurface.copy(alpha = 0.75f),
                topLeft = Offset(2.dp.toPx(), 2.dp.toPx()),
                size = Size(size.width - 4.dp.toPx(), size.height - 4.dp.toPx()),
                style = Stroke(width = 1.5f.dp.toPx())
            )
        }

        // 2. DRAW THE CHECK MARK (ONLY WHEN CHECKED)
        if (checked) {
            // Centred in the box, the 18dp image spans 3dp to 21dp of the 24dp canvas, which puts
            // it just inside the outline drawn from 2dp to 22dp.
            Image(
                painter = painterResource(id = R.drawable.ic_check_mark),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                colorFilter = ColorFilter.tint(onSurface),
            )
        }
    }
}

/**
 * The checked and unchecked states draw entirely different content: a layered seal in one case and
 * a hollow circle in the other.
 */
@Composable
fun WaxSealToggle(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier,
    enabled: Boolean,
    role: Role
) {
    // primary tints only the dark seal layer. The light layer keeps its drawable's own colours,
    // and the check is forced to white.
    val onSurface = MaterialTheme.colorScheme.onSurface
    val primary = MaterialTheme.colorScheme.primary

    Box(
        modifier = modifier
            .size(40.dp)
            .then(
                if (onCheckedChange != null && enabled) {
                    Modifier.clickable(role = role) { onCheckedChange(!checked) }
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // 1. DRAW THE WAX SEAL (ONLY WHEN CHECKED)
        if (checked) {
            // The three images are siblings in the Box, so each later one draws over the earlier
            // ones: the tinted dark seal, then the untinted light layer, then the 14dp white
            // check. Reordering them would hide layers.
            val sealSize = 32.dp
            // Draw the dark border first
            Image(
                painter = painterResource(id = R.drawable.parchment_wax_seal_1_dark),
                contentDescription = null,
                modifier = Modifier.size(sealSize),
                colorFilter = ColorFilter.tint(primary)
            )
            // Draw the light inner colour on top
            Image(
                painter = painterResource(id = R.drawable.parchment_wax_seal_1_light),
                contentDescription = null,
                modifier = Modifier.size(sealSize)
            )
            // Draw the checkmark overlay
            Image(
                painter = painterResource(id = R.drawable.ic_check_mark),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                colorFilter = ColorFilter.tint(Color.White)
            )
        }
        // 2. DRAW THE EMPTY OUTLINE (WHEN UNCHECKED)
        else {
            // The radius is half the 24dp canvas less 2dp, which is 10dp, so the 1.4dp stroke
            // stays inside the canvas.
            Canvas(modifier = Modifier.size(24.dp)) {
                // Draw a hollow outlined circle
                drawCircle(
                    color = onSurface.copy(alpha = 0.75f),
                    radius = size.minDimension / 2 - 2.dp.toPx(),
                    center = Offset(size.width / 2, size.height / 2),
                    style = Stroke(width = 1.4f.dp.toPx())
                )
            }
        }
    }
}


/**
 * Draws a faint square outline in both states and adds a serif X glyph on top when checked.
 */
@Composable
fun InkedXToggle(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier,
    enabled: Boolean,
    role: Role
) {
    val onSurface = MaterialTheme.colorScheme.onSurface

    Box(
        modifier = modifier
            .size(40.dp)
            .then(
                if (onCheckedChange != null && enabled) {
                    Modifier.clickable(role = role) { onCheckedChange(!checked) }
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {

        // This is the same 20dp square outline as in QuillCheckToggle, but at 0.6 alpha.
        Canvas(modifier = Modifier.size(24.dp)) {
            drawRect(
                color = onSurface.copy(alpha = 0.6f),
                topLeft = Offset(2.dp.toPx(), 2.dp.toPx()),
                size = Size(size.width - 4.dp.toPx(), size.height - 4.dp.toPx()),
                style = Stroke(width = 1.5f.dp.toPx())
            )
        }

        if (checked) {
            // The X is a text glyph that takes titleLarge's size but swaps in the bundled font at
            // normal weight. The 2dp top padding nudges the glyph down within the centred box.
            val baseStyle = MaterialTheme.typography.titleLarge
            Text(
                text = "X",
                color = onSurface,
                modifier = Modifier.padding(top = 2.dp),
                style = baseStyle.copy(
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily(
                        Font(R.font.im_fell_english_regular, weight = FontWeight.Normal),
                    )
                )
            )
        }
    }
}


/**
 * Unlike the other custom toggles, both the outline and the cross are drawn in a single canvas at
 * full onSurface opacity.
 */
@Composable
fun RectangleXToggle(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier,
    enabled: Boolean,
    role: Role
) {
    val onSurface = MaterialTheme.colorScheme.onSurface

    Box(
        modifier = modifier
            .size(40.dp)
            .then(
                if (onCheckedChange != null && enabled) {
                    Modifier.clickable(role = role) { onCheckedChange(!checked) }
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.size(24.dp)) {
            // The inset keeps the thick stroke, half of which lies outside the rectangle's edge,
            // within the 24dp canvas: 1.25dp of overhang against 2dp of inset.
            val paddingPx = 2.dp.toPx()
            drawRect(
                color = onSurface,
                topLeft = Offset(paddingPx, paddingPx),
                size = Size(size.width - (paddingPx * 2), size.height - (paddingPx * 2)),
                style = Stroke(width = 2.5f.dp.toPx())
            )
            // Both diagonals run between points 8dp in from each side (2dp of padding plus 6dp).
            // In the 24dp canvas the cross therefore spans 8dp to 16dp, and round caps extend each
            // end by half the 3dp stroke.
            if (checked) {
                val strokeWidth = 3.dp.toPx()
                val crossPadding = 6.dp.toPx()
                drawLine(
                    color = onSurface,
                    start = Offset(paddingPx + crossPadding, paddingPx + crossPadding),
                    end = Offset(size.width - paddingPx - crossPadding, size.height - paddingPx - crossPadding),
                    strokeWidth = strokeWidth,
                    cap = StrokeCap.Round
                )
                drawLine(
                    color = onSurface,
                    start = Offset(size.width - paddingPx - crossPadding, paddingPx + crossPadding),
                    end = Offset(paddingPx + crossPadding, size.height - paddingPx - crossPadding),
                    strokeWidth = strokeWidth,
                    cap = StrokeCap.Round
                )
            }
        }
    }
}

@Composable
fun InkCheckFilledToggle(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier,
    enabled: Boolean,
    role: Role,
) {
    val onSurface = MaterialTheme.colorScheme.onSurface
    // remember without keys parses the constant path data once per composition of this toggle,
    // instead of on every recomposition.
    val checkPath = remember {
        PathParser().parsePathString(InkCheckMarkPathData).toPath()
    }

    Box(
        modifier = modifier
            .size(40.dp)
            .then(
                if (onCheckedChange != null && enabled) {
                    Modifier.clickable(role = role) { onCheckedChange(!checked) }
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The offscreen layer gives the canvas its own buffer. The DstOut path below therefore
        // erases only the disc drawn in this canvas, not whatever lies beneath the toggle, leaving
        // a see-through check cut out of a solid circle.
        Canvas(
            modifier = Modifier
                .size(24.dp)
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        ) {
            val cx = size.width / 2f
            val cy = size.height / 2f
            // Half of the 24dp canvas less 1dp gives an 11dp radius. In the unchecked branch the
            // 2dp stroke is centred on that radius, so its outer edge reaches exactly 12dp, the
            // canvas edge.
            val radius = size.minDimension / 2f - 1.dp.toPx()

            if (checked) {
                // 1. Draw the accent circle background
                drawCircle(
                    color = onSurface,
                    radius = radius,
                    center = center
                )

                // 2. Scale the ink stroke to 14dp
                val targetSizePx = 14.dp.toPx()
                // Example: at a density of 3, 14dp is 42px, so the factor is 42 / 512, about
                // 0.082, and the path's full 512-unit square becomes 42px.
                val scaleFactor = targetSizePx / InkCheckMarkViewport     // 14 / 512
                // Half the target size, 21px in that example. Scaling about the origin keeps the
                // path's top-left corner at the translated point, so moving to the centre minus
                // 21px on each axis centres the 42px square on the circle.
                val offset = targetSizePx / 2f

                // 3. Translate to the true center
                translate(left = cx - offset, top = cy - offset) {
                    scale(scaleFactor, scaleFactor, pivot = Offset.Zero) {
                        // 4. Punch the hole by erasing. To be safe we pass Color.Black.
                        // Combined with DstOut, this strips the alpha channel out of the destination.
                        drawPath(
                            path = checkPath,
                            color = Color.Black,
                            blendMode = BlendMode.DstOut
                        )
                    }
                }
            }
            else {
                // Ring outline
                drawCircle(
                    color = onSurface,
                    radius = radius,
                    center = center,
                    style = Stroke(width = 2.dp.toPx()),
                )
            }
        }

        // Unchecked: outline-color check inside the ring
        if (!checked) {
            // Drawn as a later Box child outside the canvas, so this check sits on top of the ring
            // and is untouched by the canvas's offscreen layer.
            Image(
                painter = painterResource(id = R.drawable.ic_check_mark),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                colorFilter = ColorFilter.tint(onSurface),
            )
        }
    }
}

@Composable
fun InkCheckOutlinedToggle(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier,
    enabled: Boolean,
    role: Role
) {
    val onSurface = MaterialTheme.colorScheme.onSurface

    Box(
        modifier = modifier
            .size(40.dp)
            .then(
                if (onCheckedChange != null && enabled) {
                    Modifier.clickable(role = role) { onCheckedChange(!checked) }
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // This is the same 11dp ring as InkCheckFilledToggle's unchecked state. Here the ring is
        // drawn in both states, and only the 14dp check appears or disappears.
        Canvas(modifier = Modifier.size(24.dp)) {
            val cx = size.width / 2f
            val cy = size.height / 2f
            val radius = size.minDimension / 2f - 1.dp.toPx()
            drawCircle(
                color = onSurface,
                radius = radius,
                center = Offset(cx, cy),
                style = Stroke(width = 2.dp.toPx())
            )
        }

        if (checked) {
            Image(
                painter = painterResource(id = R.drawable.ic_check_mark),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                colorFilter = ColorFilter.tint(onSurface),
            )
        }
    }
}

/**
 * Uses Material icons instead of custom drawing, so both states come from the icon sets tinted
 * with onSurface. Icons.Default refers to the filled set.
 */
@Composable
fun CircleCheckToggle(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier,
    enabled: Boolean,
    role: Role
) {
    val onSurface = MaterialTheme.colorScheme.onSurface
    Box(
        modifier = modifier
            .size(40.dp)
            .then(
                if (onCheckedChange != null && enabled) {
                    Modifier.clickable(role = role) { onCheckedChange(!checked) }
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // checked -> Filled (solid), unchecked -> Outlined (hollow)
        Icon(
            imageVector = if (checked) Icons.Default.CheckCircle else Icons.Outlined.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = onSurface,
        )
    }
}
