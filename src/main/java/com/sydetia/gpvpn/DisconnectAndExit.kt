/*
 * Stores INVALID as "1", requests a VPN disconnect, then three seconds later finishes the
 * activity's task and exits the process.
 */
package com.sydetia.gpvpn

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

fun disconnectAndExit(editor: SharedPreferences.Editor, activity: DashboardActivity): Boolean {
    editor.putString("INVALID", "1")
    editor.apply()
    // Any failure while disconnecting is ignored, so the delayed exit is still scheduled.
    try {
        activity.startVpnService(VpnAction.ACTION_DISCONNECT)
        activity.vpnThread.stopProcess()
    } catch (e: Exception) { }
    // Close the app three seconds after the disconnect was requested
    return Handler(Looper.getMainLooper()).postDelayed({
        activity.finishAffinity()
        System.exit(-1)
    }, 3000)
}
