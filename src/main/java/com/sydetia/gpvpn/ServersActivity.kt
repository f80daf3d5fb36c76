/*
 * Lets the user choose the server to connect to. On creation fetchVpnConfig runs on an IO
 * coroutine. loadFallbackVpnServers fills the three gates and the server list on the activity, and
 * finishVpnSetup shows the non-empty gates as a list. Choosing one writes it to HOME_HOST, which
 * the dashboard reads when connecting, and closes the screen.
 */
package com.sydetia.gpvpn

import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ServersActivity : AppCompatActivity() {
    /**
     * Gate addresses offered as choices; "" marks a gate that has no address.
     */
    var gateA = ""
    var gateB = ""
    var gateC = ""
    var serverList = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this.applicationContext)
        GlobalScope.launch(Dispatchers.IO) {
            fetchVpnConfig(prefs.edit(), prefs)
        }
    }

    companion object {
        // Stores the chosen gate as the server to connect to, and closes the screen
        fun handleVpnDialogClick(
            gateC: String,
            editor: SharedPreferences.Editor,
            gateB: String,
            prefs: SharedPreferences,
            gateA: String,
            serverList: String,
            activity: ServersActivity,
            dialog: DialogInterface,
            which: Int
        ) {
            // which indexes the filtered list the dialog showed: with gates "", "b" and "c" the
            // list is ["b", "c"], and which 1 picks "c".
            editor.putString("HOME_HOST", openGates(gateA, gateB, gateC)[which])
            // apply writes to disk in the background, while the in-memory preferences already hold
            // the value for the dashboard.
            editor.apply()
            dialog.dismiss()
            activity.finish()
        }
    }
}

/**
 * Keeps the given order, so the dialog and the click handler see the same indexes.
 */
private fun openGates(vararg gates: String) = gates.filter { it != "" }

// Fills the gates and the server list, each from its saved value where the server sent none
fun loadFallbackVpnServers(
    ip: String, prefs: SharedPreferences, port: String, tunnel2: String, list: String,
    porttunnel: String, tunnel3: String, user: String, activity: ServersActivity
) {
    activity.gateA = ip.ifEmpty { prefs.getString("VPNEXTRA", "").toString() }
    activity.gateB = port.ifEmpty { prefs.getString("VPNEXTRAENDPOINT", "").toString() }
    activity.gateC = tunnel2.ifEmpty { prefs.getString("VPNEXTRAINFO", "").toString() }
    activity.serverList = list.ifEmpty { prefs.getString("VPNEXTRALIST", "").toString() }
}

// Shows the server choice: the gates that are not empty
fun finishVpnSetup(activity: ServersActivity, prefs: SharedPreferences) {
    // Builds and shows a dialog, so it has to run on the main thread.
    AlertDialog.Builder(activity)
        .setTitle("Choose a server")
        .setItems(
            openGates(activity.gateA, activity.gateB, activity.gateC).toTypedArray(),
            ServersActivityDialogClickListener(
                activity.gateC, prefs.edit(), activity.gateB, prefs, activity.gateA, activity.serverList, activity
            )
        )
        .show()
}
