/*
 * Turns the session string from the login request into UI, and is called on the main dispatcher by
 * handleLoginClick. FALSE and BLOCK clear the password field and show a toast. Any other value is
 * stored under GPSESSION before DashboardActivity opens and this activity finishes. Every branch
 * then re-enables the login inputs after 3000 ms, so a failed attempt can be retried.
 */
package com.sydetia.gpvpn

import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.core.content.ContextCompat

fun handleLoginResult(
    session: String,
    password: EditText,
    activity: LoginActivity,
    editor: SharedPreferences.Editor,
    button: Button,
    username: EditText,
) {
    if (session == "FALSE") {
        password.setText("")
        Toast.makeText(
            activity.applicationContext,
            "The username or password is incorrect!",
            Toast.LENGTH_SHORT
        ).show()
    } else if (session == "BLOCK") {
        password.setText("")
        Toast.makeText(
            activity.applicationContext,
            "Your account has been blocked!",
            Toast.LENGTH_SHORT
        ).show()
    } else {
        editor.putString("GPSESSION", session)
        editor.apply()

        val intent = Intent(activity, DashboardActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        activity.startActivity(intent)
        activity.finish()
    }

    // This is posted on success too; the activity is finishing by then, so the restore only
    // touches views that are no longer shown.
    Handler(Looper.getMainLooper()).postDelayed({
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
    }, 3000)
}
