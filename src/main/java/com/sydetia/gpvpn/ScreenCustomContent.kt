/*
 * Composable button labels for the custom server screen; each draws underlined text, in the
 * negative colour for cancelling and the positive colour for adding.
 */
package com.sydetia.gpvpn

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextDecoration
import com.sydetia.gpvpn.ui.theme.negativeColor
import com.sydetia.gpvpn.ui.theme.positiveColor

// Labels for the text buttons of the custom server screen

val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Cancel",
        color = negativeColor,
        textDecoration = TextDecoration.Underline
    )
}

/**
 * The RowScope receiver lets it serve as a button's row content.
 */
val addServerLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Add server",
        color = positiveColor,
        textDecoration = TextDecoration.Underline
    )
}
