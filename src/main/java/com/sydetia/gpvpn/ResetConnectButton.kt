/*
 * Returns the connect button to its enabled CONNECT state, clears ipaddr, and stops any running
 * VPN, ignoring stop failures.
 */
package com.sydetia.gpvpn

import android.widget.Button
import androidx.core.content.ContextCompat

fun resetConnectButton(activity: DashboardActivity, button: Button) {
    ipaddr = ""
    button.isEnabled = true
    button.text = "CONNECT"
    button.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
    try {
        activity.startVpnService(VpnAction.ACTION_DISCONNECT)
        activity.vpnThread.stopProcess()
    } catch (ignored: Exception) {
    }
}
