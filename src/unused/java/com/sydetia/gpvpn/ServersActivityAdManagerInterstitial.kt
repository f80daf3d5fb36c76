package com.sydetia.gpvpn

/**
 * Shows the held Ad Manager interstitial, and does nothing while the field is null.
 */
internal fun ServersActivity.showAdManagerInterstitial() {
    mAdManagerInterstitialAd?.show(this)
}
