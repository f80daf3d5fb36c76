/*
 * Shows a long toast advising use of an IPv4 address rather than a domain name when connecting.
 */
package com.sydetia.gpvpn

import android.widget.Toast

fun showIpv4Toast(activity: DashboardActivity) {
    Toast.makeText(
        activity.applicationContext,
        "It is recommended to use IPv4 directly instead of the domain name on this device to ensure a successful VPN connection!",
        Toast.LENGTH_LONG
    ).show()
}
