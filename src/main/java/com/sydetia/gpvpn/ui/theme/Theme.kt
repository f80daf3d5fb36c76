/*
 * Defines three app colors and wraps content in Material 3 with the default dark color scheme, so
 * everything under AppTheme draws in dark colors.
 */
package com.sydetia.gpvpn.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val backgroundColor1 = Color(0xFF10171E)
val positiveColor = Color(0xFF4CAF50)
val negativeColor = Color(0xFFEF5350)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = darkColorScheme(), content = content)
}
