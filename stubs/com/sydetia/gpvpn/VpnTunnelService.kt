package com.sydetia.gpvpn

import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import androidx.preference.PreferenceManager

/** Stand-in for the device's tunnel: CONNECT establishes the VPN interface to HOME_HOST, DISCONNECT closes it. */
class VpnTunnelService : VpnService() {
    private var tunnel: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        tunnel?.close()
        tunnel = null
        if (intent?.action == VpnAction.ACTION_CONNECT.value) {
            val host = PreferenceManager.getDefaultSharedPreferences(this).getString("HOME_HOST", "").toString()
            tunnel = Builder().setSession(host).addAddress("10.8.0.2", 32).addRoute("0.0.0.0", 0).establish()
        } else {
            stopSelf()
        }
        return START_NOT_STICKY
    }
}

/** Stand-in for the tunnel's packet thread: stopProcess() ends it. */
class VpnThread : Thread() {
    fun stopProcess() = interrupt()
}
