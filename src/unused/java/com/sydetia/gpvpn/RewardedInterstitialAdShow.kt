package com.sydetia.gpvpn

import com.google.android.gms.ads.rewarded.RewardItem

fun showRewardedInterstitialAds(activity: DashboardActivity) {
    if (activity.mRewardedInterstitialAd != null) {
        // Earning the reward adds a fixed 300; the reward item's amount is never read.
        activity.mRewardedInterstitialAd?.show(
            activity
        ) { addRewardTime(activity, it) }
    }
}

// Grants 300 extra units of time, but only while time is still running.
private fun addRewardTime(activity: DashboardActivity, reward: RewardItem) {
    if (activity.timeleft > 0) {
        // For example, 120 left becomes 420.
        activity.timeleft = activity.timeleft + 300
    }
}
