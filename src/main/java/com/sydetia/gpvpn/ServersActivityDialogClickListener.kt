/*
 * Sends a dialog button press to ServersActivity.handleVpnDialogClick with the three gate strings,
 * server list and preferences captured when the listener was built, so the handler sees those
 * strings as they were then.
 */
package com.sydetia.gpvpn

import android.content.DialogInterface
import android.content.SharedPreferences

class ServersActivityDialogClickListener(
    private val gateC: String,
    private val editor: SharedPreferences.Editor,
    private val gateB: String,
    private val prefs: SharedPreferences,
    private val gateA: String,
    private val serverList: String,
    private val activity: ServersActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // which is the pressed button or item index of the dialog, passed through unchanged.
        ServersActivity.handleVpnDialogClick(
            gateC, editor, gateB,
            prefs,
            gateA, serverList, activity,
            dialog, which
        )
    }
}
