/*
 * Starts a VPN according to which of two radio buttons is checked. The first option builds an
 * OpenVPN config from preferences, swapping the remote placeholder for HOME_HOST and port 1194 for
 * the chosen port. It hands that config to OpenVpnApi with the stored user and password. The
 * second option starts the app's own VPN service. Both first ask for VPN permission when
 * VpnService.prepare returns an intent, and then return without connecting.
 */
package com.sydetia.gpvpn

import android.content.SharedPreferences
import android.net.VpnService
import android.widget.RadioButton
import de.blinkt.openvpn.OpenVpnApi
import java.util.Locale

fun startSelectedVpn(activity: DashboardActivity, prefs: SharedPreferences) {
    val radio1 = activity.findViewById<RadioButton>(R.id.radio1)
    val radio2 = activity.findViewById<RadioButton>(R.id.radio2)

    if (radio1.isChecked) {
        var vpnport = prefs.getString("PORT", "").toString()
        var vpnconfig = prefs.getString("VPNGATECFG", "").toString().replace("proto udp", "proto tcp")
        if (prefs.getString("DOMAIN", "").toString().lowercase(Locale.ROOT).contains("vpnprovider")) {
            vpnconfig = prefs.getString("", "").toString()
            vpnport = "443"
        }
        else if (prefs.getString("HOST", "").toString().lowercase(Locale.ROOT).contains("vpnprovider")) {
            vpnconfig = prefs.getString("", "").toString()
            vpnport = "443"
        }
        // This check runs after the DOMAIN/HOST branch, so a HOST containing "speed" overrides the
        // config and port chosen above.
        if (prefs.getString("HOST", "").toString().lowercase(Locale.ROOT).contains("speed")) {
            vpnconfig = prefs.getString("", "").toString()
            vpnconfig = vpnconfig.replace("proto udp", "proto tcp")
            vpnport = "443"
        }
        val config = vpnconfig.replace("remote default", "remote "+prefs.getString("HOME_HOST", ""))
            .replace("1194", vpnport)
        val vpnIntent = VpnService.prepare(activity.applicationContext)
        if (vpnIntent != null) {
            activity.startActivityForResult(vpnIntent, 0)
            return
        }
        OpenVpnApi.startVpn(
            activity.applicationContext,
            config,
            prefs.getString("DOMAIN", "").toString().uppercase(Locale.ROOT),
            prefs.getString("HOME_USER", "").toString(),
            prefs.getString("HOME_PASS", "").toString()
        )
    } else if (radio2.isChecked) {
        val intent = VpnService.prepare(activity.applicationContext)
        if (intent != null) {
            activity.startActivityForResult(intent, 0)
            return
        }
        activity.startVpnService(VpnAction.ACTION_CONNECT)
    }
}
