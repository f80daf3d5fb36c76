/*
 * Runs updatePurchasePrefs on the main dispatcher, suspending the caller until that call returns.
 */
package com.sydetia.gpvpn

import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A null prefs is passed on unchanged.
 */
suspend fun syncPurchasePrefs(activity: DashboardActivity, prefs: SharedPreferences?) {
    withContext(Dispatchers.Main) {
        updatePurchasePrefs(activity, prefs)
    }
}
