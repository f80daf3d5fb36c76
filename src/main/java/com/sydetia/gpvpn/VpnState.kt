package com.sydetia.gpvpn

// Address of the VPN server in use, "" while not connected
var ipaddr = ""
    private set

fun setIpaddr(value: String) {
    ipaddr = value
}

// Ad settings sent by the connect check
var disabledads = 0
    private set
var disabledgamads = 0
    private set
var disabledgamnativeads = 0
    private set
var disabledadmobnativeads = 0
    private set
var adsratio = 0
    private set

fun setDisabledads(value: Int) {
    disabledads = value
}

fun setDisabledgamads(value: Int) {
    disabledgamads = value
}

fun setDisabledgamnativeads(value: Int) {
    disabledgamnativeads = value
}

fun setDisabledadmobnativeads(value: Int) {
    disabledadmobnativeads = value
}

fun setAdsratio(value: Int) {
    adsratio = value
}
