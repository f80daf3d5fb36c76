/*
 * Process-wide state shared by the dashboard, its tick task and the connect check.
 */
package com.sydetia.gpvpn

// Address of the VPN server in use, "" while not connected
var ipaddr = ""

// Ad settings sent by the connect check
var disabledads = 0
var disabledgamads = 0
var disabledgamnativeads = 0
var disabledadmobnativeads = 0
var adsratio = 0
