/*
 * Provides composable separators for Compose layouts: plain horizontal and vertical gaps, solid
 * divider lines filled with the theme's outlineVariant color, and dashed variants that draw a
 * centered line with a dash path effect. Each builds a single Spacer whose modifier chain sets
 * spacing, size and either a background or a drawBehind block.
 */
package com.sydetia.gpvpn.ui.ext

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun HSpacer(size: Dp = 16.dp) {
    Spacer(modifier = Modifier.width(size))
}

@Composable
fun HLSpacer(
    size: Dp = 16.dp,
    height: Dp = 1.dp
) {
    // Padding comes before the background, so only the inner line is filled; with the defaults the
    // spacer takes 16 + 1 + 16 = 33 dp of height.
    Spacer(
        modifier = Modifier
            .padding(vertical = size, horizontal = 0.dp)
            .fillMaxWidth()
            .height(height)
            .background(MaterialTheme.colorScheme.outlineVariant)
    )
}

@Composable
fun HLDSpacer(
    size: Dp = 16.dp,
    height: Dp = 1.dp,
    dash: Dp = 4.dp,
    gap: Dp = 4.dp
) {
    // The color is read here because MaterialTheme is only reachable in composable scope, not
    // inside the drawBehind lambda.
    val color = MaterialTheme.colorScheme.outlineVariant
    Spacer(
        modifier = Modifier
            .padding(vertical = size, horizontal = 0.dp)
            .fillMaxWidth()
            .height(height)
            .drawBehind {
                // Intervals are in pixels: at density 2, the 4 dp defaults give [8f, 8f], so 8 px
                // are drawn and then 8 px skipped, starting at phase 0.
                val dashGap = floatArrayOf(dash.toPx(), gap.toPx())
                val pathEffect = PathEffect.dashPathEffect(dashGap, 0f)
                // Draw size of the scope, not the spacing parameter
                val y = this.size.height / 2
                // The stroke is fixed at 1 dp and centered in the spacer's height.
                drawLine(
                    color = color,
                    start = Offset(0f, y),
                    end = Offset(this.size.width, y),
                    strokeWidth = 1.dp.toPx(),
                    pathEffect = pathEffect
                )
            }
    )
}

@Composable
fun VSpacer(size: Dp = 16.dp) {
    Spacer(modifier = Modifier.height(size))
}

@Composable
fun VLSpacer(
    size: Dp = 16.dp,
    width: Dp = 1.dp
) {
    Spacer(
        modifier = Modifier
            .padding(horizontal = size, vertical = 0.dp)
            .width(width)
            .height(24.dp)
            .background(MaterialTheme.colorScheme.outlineVariant)
    )
}

@Composable
fun VLDSpacer(
    dash: Dp = 4.dp,
    gap: Dp = 4.dp,
    height: Dp = 24.dp,
    size: Dp = 16.dp,
    width: Dp = 1.dp
) {
    val color = MaterialTheme.colorScheme.outlineVariant
    Spacer(
        modifier = Modifier
            .padding(horizontal = size, vertical = 0.dp)
            .width(width)
            .height(height)
            .drawBehind {
                val dashGap = floatArrayOf(dash.toPx(), gap.toPx())
                val pathEffect = PathEffect.dashPathEffect(dashGap, 0f)
                // Draw size of the scope, not the spacing parameter
                val x = this.size.width / 2
                drawLine(
                    color = color,
                    start = Offset(x, 0f),
                    end = Offset(x, this.size.height),
                    strokeWidth = width.toPx(),
                    pathEffect = pathEffect
                )
            }
    )
}
