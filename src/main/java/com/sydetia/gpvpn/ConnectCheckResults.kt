/*
 * Each handler ends a connection attempt. The invalid notice shows a short toast and then
 * disconnects and exits. The other three first return the connect button to its idle state and
 * then open their own dialog, passing name and id unchanged to the maintenance dialog.
 */
package com.sydetia.gpvpn

import android.content.SharedPreferences
import android.widget.Toast

// The answers of the connect check that end the connection

fun showInvalidNotice(editor: SharedPreferences.Editor, activity: DashboardActivity) {
    Toast.makeText(activity.applicationContext, "This app is not valid, it will be closed!", Toast.LENGTH_SHORT).show()
    disconnectAndExit(editor, activity)
}

fun resetAfterUpdate(activity: DashboardActivity) {
    resetConnectButton(activity, activity.findViewById(R.id.buttonControl))
    updateRequiredDialog(activity)
}

fun swapServer(activity: DashboardActivity, name: String, id: String) {
    resetConnectButton(activity, activity.findViewById(R.id.buttonControl))
    maintenanceDialog(activity, name, id)
}

fun handleLimit(activity: DashboardActivity) {
    resetConnectButton(activity, activity.findViewById(R.id.buttonControl))
    loginRequiredDialog(activity)
}
