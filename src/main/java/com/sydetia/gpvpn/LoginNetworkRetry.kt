/*
 * Suspend function, called on the main dispatcher after the network check fails, that shows a
 * warning toast, waits three seconds without blocking the thread, then restores the button colour
 * and re-enables the inputs.
 */
package com.sydetia.gpvpn

import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.core.content.ContextCompat

import kotlinx.coroutines.delay

suspend fun showUnstableConnection(
    activity: LoginActivity,
    button: Button,
    username: EditText,
    password: EditText
) {
    Toast.makeText(
        activity.applicationContext,
        "Network connection is not stable!",
        Toast.LENGTH_SHORT
    ).show()
    delay(3000)
    button
        .setBackgroundColor(
            ContextCompat.getColor(
                activity,
                R.color.colorAccent
            )
        )
    username.isEnabled = true
    password.isEnabled = true
    button.isEnabled = true
}
