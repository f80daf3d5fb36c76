/*
 * Asks a remote endpoint for VPN server settings and saves them to shared preferences. It builds a
 * query describing the device and a hashed identifier, encrypts it, reads the reply and splits it
 * into fields. If any step throws, it calls loadFallbackVpnServers on the main thread and takes
 * four values from the activity's saved gates. Either way the values go through the editor and are
 * applied, and finishVpnSetup then runs on the main thread.
 */
package com.sydetia.gpvpn

import android.content.SharedPreferences
import android.os.Build
import androidx.preference.PreferenceManager
import com.ironsource.mediationsdk.IronSource
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ServersActivity.fetchVpnConfig(
    editor: SharedPreferences.Editor,
    prefs: SharedPreferences
) {
    var gpserverip = ""
    var gpserverport = ""
    var gpporttunnel2 = ""
    var gpserverlist = ""
    var gpporttunnel = ""
    var gpporttunnel3 = ""
    var gpserveruser = ""

    try {
        val ctx = applicationContext
        // Finds the VERSION_CODES constant whose value equals the running SDK level, so 33 gives
        // TIRAMISU. If none matches, first throws and the fallback path runs.
        val osName = Build.VERSION_CODES::class.java.fields.first { it.type == Int::class.java && it.getInt(null) == Build.VERSION.SDK_INT }.name
        val mobile = "${Build.MANUFACTURER} ${Build.MODEL} ${Build.VERSION.RELEASE} $osName"
        val adId = IronSource.getAdvertiserId(ctx)
        var hashAdId = Utils.MD5(adId)
        // Without a usable advertiser id the stored UUID identifies the device
        if (adId == "" || adId == "" || adId.length < 36) {
            val uuid = PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString("UUID", "")
            hashAdId = Utils.MD5(uuid.toString())
        }
        val reqmsg = "versioncode=${ctx.getString(R.string.version)}&packagename=${ctx.packageName}&mobilename=$mobile&androidid=$hashAdId&note=VPNSETUP"
        val encryptedMsg = Utils.encrypt(reqmsg, "").replace("+", "")
        val raw = String(URL("https://vpnapp.example/repository/vpnrequestmobile.php?message=$encryptedMsg").readBytes()).split(*charArrayOf())
        // A reply with fewer than eleven fields throws on an index here or below, and any fields
        // already read stay set when the catch runs.
        gpserverip = raw[0]
        gpserverport = raw[1]
        gpporttunnel2 = raw[2]
        gpserverlist = raw[3]
        gpporttunnel = raw[4]
        gpporttunnel3 = raw[5]
        gpserveruser = raw[6]
        editor.putString("VPNGATECFG", raw[8])
        editor.putString("", raw[9])
        editor.putString("", raw[10])
    } catch (ex: Exception) {
        withContext(Dispatchers.Main) {
            loadFallbackVpnServers(
                gpserverip, prefs, gpserverport, gpporttunnel2, gpserverlist,
                gpporttunnel, gpporttunnel3, gpserveruser, this@fetchVpnConfig
            )
            // What is stored below keeps the saved servers where the server sent none
            gpserverip = gateA
            gpserverport = gateB
            gpporttunnel2 = gateC
            gpserverlist = serverList
        }
    }

    editor.putString("VPNEXTRA", gpserverip)
    editor.putString("VPNEXTRAENDPOINT", gpserverport)
    editor.putString("VPNEXTRAINFO", gpporttunnel2)
    editor.putString("VPNEXTRALIST", gpserverlist)
    editor.putString("", gpporttunnel)
    // The parts are joined with no separator, so ip "a", tunnel "b" and tunnel3 "c" store "abc".
    editor.putString("VPNGATE", gpserverip + gpporttunnel + gpporttunnel3)
    editor.putString("", gpserveruser)
    editor.apply()

    withContext(Dispatchers.Main) {
        finishVpnSetup(this@fetchVpnConfig, prefs)
    }
}
