package com.sydetia.gpvpn

/**
 * Shows the held AdMob interstitial, and does nothing while the field is null.
 */
internal fun ServersActivity.showAdMobInterstitial() {
    mInterstitialAd?.show(this)
}
