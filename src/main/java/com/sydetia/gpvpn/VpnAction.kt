/*
 * Pairs each VPN command with the action string that names it.
 */
package com.sydetia.gpvpn

enum class VpnAction(val value: String) {
    ACTION_CONNECT("com.sydetia.gpvpn.CONNECT"),
    ACTION_DISCONNECT("com.sydetia.gpvpn.DISCONNECT")
}
