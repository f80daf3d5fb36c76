package com.sydetia.gpvpn

import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ServersActivity : AppCompatActivity() {
    val gateA = Ref.ObjectRef<String>().apply { element = "" }
    val gateB = Ref.ObjectRef<String>().apply { element = "" }
    val gateC = Ref.ObjectRef<String>().apply { element = "" }
    val serverList = Ref.ObjectRef<String>().apply { element = "" }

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
            gateC: Ref.ObjectRef<String>,
            editor: SharedPreferences.Editor,
            gateB: Ref.ObjectRef<String>,
            prefs: SharedPreferences,
            gateA: Ref.ObjectRef<String>,
            serverList: Ref.ObjectRef<String>,
            activity: ServersActivity,
            dialog: DialogInterface,
            which: Int
        ) {
            editor.putString("HOME_HOST", openGates(gateA, gateB, gateC)[which])
            editor.apply()
            dialog.dismiss()
            activity.finish()
        }
    }
}

private fun openGates(vararg gates: Ref.ObjectRef<String>) = gates.map { it.element }.filter { it != "" }

// Fills the gates and the server list, each from its saved value where the server sent none
fun loadFallbackVpnServers(
    ip: String, prefs: SharedPreferences, port: String, tunnel2: String, list: String,
    porttunnel: String, tunnel3: String, user: String, activity: ServersActivity
) {
    activity.gateA.element = ip.ifEmpty { prefs.getString("VPNEXTRA", "").toString() }
    activity.gateB.element = port.ifEmpty { prefs.getString("VPNEXTRAENDPOINT", "").toString() }
    activity.gateC.element = tunnel2.ifEmpty { prefs.getString("VPNEXTRAINFO", "").toString() }
    activity.serverList.element = list.ifEmpty { prefs.getString("VPNEXTRALIST", "").toString() }
}

// Shows the server choice: the gates that are not empty
fun finishVpnSetup(activity: ServersActivity, prefs: SharedPreferences) {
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
