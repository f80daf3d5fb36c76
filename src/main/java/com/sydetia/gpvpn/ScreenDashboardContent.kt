/*
 * Dashboard visuals: a full-screen box that draws the bottom image layer of a BackgroundData, and
 * a fixed-size circular loading spinner.
 */
package com.sydetia.gpvpn

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.unit.dp
import com.sydetia.gpvpn.ui.theme.positiveColor

/**
 * Bottom image layer of the dashboard background
 */
@Composable
fun DashboardBackground(config: BackgroundData) {
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // SrcOver draws the layer normally over whatever lies beneath it.
        ShuffledImageLayer(config.layerBot, BlendMode.SrcOver)
    }
}

/**
 * The AnimatedVisibilityScope receiver limits calls to AnimatedVisibility content, though the body
 * uses nothing from the scope.
 */
@Composable
fun AnimatedVisibilityScope.DashboardLoadingIndicator() {
    CircularProgressIndicator(
        modifier = Modifier.size(64.dp),
        color = positiveColor,
        strokeWidth = 8.dp,
        trackColor = MaterialTheme.colorScheme.primary.copy(
            alpha = 0.95f
        ),
    )
}
