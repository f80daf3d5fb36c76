/*
 * Formats the dashboard's remaining credit for the credits label; the hours part has no limit, so
 * 90000 seconds show as "25h 00m 00s".
 */
package com.sydetia.gpvpn

import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showTimeLeft(
    textViewCredits: TextView,
    activity: DashboardActivity
) {
    // Switches to Main so callers on an IO coroutine can update the view.
    withContext(Dispatchers.Main) {
        // A timeleft of 3725 seconds shows as "1h 02m 05s".
        val hours: Long = activity.timeleft / 3600
        val minutes: Long = (activity.timeleft % 3600) / 60
        val seconds: Long = activity.timeleft % 60
        // show remaining time as hours, minutes and seconds
        textViewCredits.text = String.format("%dh %02dm %02ds", hours, minutes, seconds)
    }
}
