/*
 * Shows the dashboard's mInterstitialAd over that activity, doing nothing while it is null.
 */
package com.sydetia.gpvpn

fun showAdMobAds(activity: DashboardActivity) {
    if (activity.mInterstitialAd != null) {
        activity.mInterstitialAd?.show(activity)
    }
}
