/*
 * Runs a blocking portal request, so callers use an IO coroutine; only a trimmed whole-number
 * answer replaces timeleft, and anything else leaves it as it was.
 */
package com.sydetia.gpvpn

import android.content.SharedPreferences

// Asks the sign-in server how many seconds the session has left
fun fetchTimeLeft(prefs: SharedPreferences, activity: DashboardActivity) {
    try {
        val answer = portalRequest("account.php", prefs, "&session=" + prefs.getString("GPSESSION", "") + "&note=VPNACCOUNT")
        answer.trim().toLongOrNull()?.let { activity.timeleft = it }
    } catch (ignored: Exception) {
    }
}
