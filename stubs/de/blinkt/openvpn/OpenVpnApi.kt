package de.blinkt.openvpn

import android.content.Context

/** Stand-in for the OpenVPN engine (not served): it keeps the last profile it was given and opens no tunnel. */
object OpenVpnApi {
    var lastProfile: List<String> = emptyList()
        private set

    fun startVpn(context: Context, config: String, name: String, user: String, pass: String) {
        lastProfile = listOf(config, name, user, pass)
    }
}
