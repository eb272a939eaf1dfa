package de.valrodex.questlog.ui.components

import androidx.compose.animation.core.withInfiniteAnimationFrameMillis
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import de.valrodex.questlog.ui.theme.Theme
import kotlin.random.Random

/**
 * The app's backdrop under [content]: the theme's solid colour, its background image (the
 * [assetPath] override, else the theme's own) faded by an overlay, and Wasteland's CRT effects —
 * radial phosphor glow, vignette and scanlines, animated grain and a static texture. An effect
 * whose colour is null is off.
 */
@Composable
fun ThemeBackdrop(
    theme: Theme,
    backgroundEnabled: Boolean,
    overlayAlpha: Float,
    assetPath: Int?,
    solidColor: Color,
    radialPhosphor: Color?,
    radialTint: Float,
    verticalBias: Float,
    vignetteColor: Color?,
    scanlineIntensity: Float,
    scanlineDarkThickness: Int,
    scanlineBrightThickness: Int,
    grainColor: Color?,
    grainIntensity: Float,
    grainDensity: Float,
    grainRefreshHz: Int,
    grainPixelSize: Int,
    staticTextureColor: Color?,
    staticTextureIntensity: Float,
    surfaceContainerAlpha: Color?,
    content: @Composable () -> Unit,
) {
    Box(Modifier.fillMaxSize().background(solidColor)) {
        val image = if (backgroundEnabled) assetPath ?: theme.defaultBackgroundResource else null
        if (image != null) {
            Image(
                painterResource(image),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alignment = BiasAlignment(0f, verticalBias.coerceIn(-1f, 1f)),
            )
            // The overlay keeps text readable on the image: the palette's paper, else the theme's scrim.
            (surfaceContainerAlpha ?: theme.backgroundScrim)?.let {
                Box(Modifier.fillMaxSize().background(it.copy(alpha = overlayAlpha.coerceIn(0f, 1f))))
            }
        }
        if (radialPhosphor != null) {
            Box(
                Modifier.fillMaxSize().background(
                    Brush.radialGradient(listOf(radialPhosphor.copy(alpha = 0.35f * radialTint.coerceIn(0f, 1f)), Color.Transparent)),
                ),
            )
        }
        if (vignetteColor != null) {
            Canvas(Modifier.fillMaxSize()) {
                drawRect(Brush.radialGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.6f)), radius = size.maxDimension * 0.75f))
                val dark = scanlineDarkThickness.coerceAtLeast(1).toFloat()
                val bright = scanlineBrightThickness.coerceAtLeast(1).toFloat()
                var y = 0f
                while (y < size.height) {
                    drawRect(Color.Black.copy(alpha = scanlineIntensity), Offset(0f, y), Size(size.width, dark))
                    drawRect(vignetteColor.copy(alpha = scanlineIntensity * 0.15f), Offset(0f, y + dark), Size(size.width, bright))
                    y += dark + bright
                }
            }
        }
        if (staticTextureColor != null) {
            Canvas(Modifier.fillMaxSize()) { speckle(Random(7), staticTextureColor.copy(alpha = staticTextureIntensity), 0.02f, 2f) }
        }
        if (grainColor != null) {
            var seed by remember { mutableIntStateOf(0) }
            LaunchedEffect(grainRefreshHz) {
                var last = 0L
                while (true) {
                    withInfiniteAnimationFrameMillis { now ->
                        if (now - last >= 1000L / grainRefreshHz.coerceAtLeast(1)) {
                            last = now
                            seed++
                        }
                    }
                }
            }
            Canvas(Modifier.fillMaxSize()) {
                speckle(Random(seed), grainColor.copy(alpha = grainIntensity), grainDensity * 0.05f, grainPixelSize.toFloat())
            }
        }
        content()
    }
}

/** Scatters [share] of the [cell]-sized squares of the canvas in [color]. */
private fun DrawScope.speckle(random: Random, color: Color, share: Float, cell: Float) {
    val columns = (size.width / cell).toInt().coerceAtLeast(1)
    val rows = (size.height / cell).toInt().coerceAtLeast(1)
    repeat((columns * rows * share).toInt()) {
        drawRect(color, Offset(random.nextInt(columns) * cell, random.nextInt(rows) * cell), Size(cell, cell))
    }
}
