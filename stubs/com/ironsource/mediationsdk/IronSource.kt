package com.ironsource.mediationsdk

import android.content.Context

/** Stand-in for the ad SDK (not served): there is no advertising id here, so the app uses its stored UUID. */
object IronSource {
    /**
     * Gives a fixed value for every device, unlike IronSource, which returns the device's
     * advertising id.
     */
    fun getAdvertiserId(context: Context): String = ""
}
