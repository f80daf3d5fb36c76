/*
 * Builds a query string with the app version, package name, device description and a hashed
 * identifier, sends it encrypted to a remote check endpoint, and acts on the text reply. The reply
 * is then tested in turn for an INVALID notice, ad settings saved to prefs and top-level
 * variables, an UPDATE order, a SWAP order carrying two servers, and a LIMIT order. Each order
 * except INVALID first disconnects the VPN, and a LIMIT order does so only for FREE sessions.
 * Network or parse failures end the check silently. UI work is switched to the main dispatcher.
 */
package com.sydetia.gpvpn

import android.content.SharedPreferences
import android.os.Build
import androidx.preference.PreferenceManager
import com.ironsource.mediationsdk.IronSource
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun connectCheck(activity: DashboardActivity, editor: SharedPreferences.Editor, prefs: SharedPreferences) {
    val packageName = activity.applicationContext.packageName
    // Finds the Build.VERSION_CODES field whose int value equals the running SDK level and appends
    // its name; first throws NoSuchElementException if no field matches.
    val mobileName = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION_CODES::class.java.fields.first { it.type == Int::class.java && it.getInt(null) == Build.VERSION.SDK_INT }.name
    var androidId = IronSource.getAdvertiserId(activity.applicationContext)
    // Fall back to the stored UUID when the advertiser id is unusable
    if (androidId == "" || androidId == "" || androidId.length < 36) {
        // A missing UUID comes back as null, which toString turns into the text "null".
        androidId = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext).getString("UUID", "").toString()
    }
    androidId = Utils.MD5(androidId)
    var toencrypt = "versioncode=" + activity.applicationContext.getString(R.string.version) + "&packagename=" + packageName + "&mobilename=" + mobileName + "&androidid=" + androidId + "&note=" + "VPNCHECK"
    // Plus signs are removed because the text goes into the URL query unescaped, where '+' reads
    // as a space.
    toencrypt = Utils.encrypt(message = toencrypt, key = "").replace("+", "")
    var result = ""
    try {
        // readText blocks the calling thread for the whole request; any failure returns before the
        // reply is handled.
        result = URL("https://vpnprovider.example/repository/vpnrequestmobile.php?message=" + toencrypt).readText()
        if (result == "INVALID") {
            withContext(Dispatchers.Main) {
                showInvalidNotice(editor, activity)
            }
        }
    } catch (ignored: Exception) {
        return
    }
    
    try {
        if (result.contains("")) {
            val dataresult=result.split(*charArrayOf()).toTypedArray()
            try {
                // Fields 0 to 4 are read in order. A shorter reply throws at the first missing
                // index, so apply is skipped, though earlier puts stay pending in the shared
                // editor. A non-numeric field fails only after apply, leaving prefs saved but
                // later variables unset.
                editor.putString("DISABLEADS", dataresult[0])
                editor.putString("DISABLEGAMADS", dataresult[1])
                editor.putString("DISABLEGAMNATIVEADS", dataresult[2])
                editor.putString("DISABLEADMOBNATIVEADS", dataresult[3])
                editor.putString("ADSRATIO", dataresult[4])
                editor.apply()
                disabledads = dataresult[0].toInt()
                disabledgamads = dataresult[1].toInt()
                disabledgamnativeads = dataresult[2].toInt()
                disabledadmobnativeads = dataresult[3].toInt()
                adsratio = dataresult[4].toInt()
            } catch (ignored: Exception) {}
            
        }
    } catch (ignored: Exception) {
        return
    }
    
    try {
        if (result == "UPDATE") {
            try {
                // Stop failures are swallowed so the reset below still runs.
                activity.startVpnService(VpnAction.ACTION_DISCONNECT)
                activity.vpnThread.stopProcess()
            } catch (ignored: Exception) {}
            
            withContext(Dispatchers.Main) {
                resetAfterUpdate(activity)
            }
        }
    } catch (ignored: Exception) {
        return
    }
    
    try {
        if (result.contains("SWAP")) {
            // For a reply "SWAP|a|b", server1 is a and server2 is b; with fewer parts the outer
            // catch returns, skipping the LIMIT check.
            val parts = result.split("|").toTypedArray()
            val server1 = parts[1]
            val server2 = parts[2]
            try {
                activity.startVpnService(VpnAction.ACTION_DISCONNECT)
                activity.vpnThread.stopProcess()
            } catch (ignored: Exception) {}
            
            withContext(Dispatchers.Main) {
                swapServer(activity, server1, server2)
            }
        }
    } catch (ignored: Exception) {
        return
    }
    
    try {
        if (result.contains("LIMIT")) {
            val sessiontype = prefs.getString("GPSESSION", "").toString()
            if (sessiontype == "FREE") {
                try {
                    activity.startVpnService(VpnAction.ACTION_DISCONNECT)
                    activity.vpnThread.stopProcess()
                } catch (ignored: Exception) {}
                
                withContext(Dispatchers.Main) {
                    handleLimit(activity)
                }
            }
        }
    } catch (ignored: Exception) {}
    
}
