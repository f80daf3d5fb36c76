/*
 * Shows the dashboard's Ad Manager interstitial over that activity, skipping it when null.
 */
package com.sydetia.gpvpn

fun showAds(activity: DashboardActivity) {
    if (activity.mAdManagerInterstitialAd != null) {
        activity.mAdManagerInterstitialAd?.show(activity)
    }
}
