/*
 * Shows a maintenance message that cannot be dismissed with back or an outside tap. It names
 * another app and offers to open that app's Play Store listing. Swap closes the dialog and opens
 * the listing built from the given package id. Cancel only closes it. As in the other dialogs, the
 * styling follows show().
 */
package com.sydetia.gpvpn

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

/**
 * name is only placed in the message text, and id is only used as the package id in the store
 * link.
 */
fun maintenanceDialog(activity: DashboardActivity, name: String, id: String){
    val dialogBuilder = AlertDialog.Builder(activity)
    dialogBuilder
        .setMessage("This app is under maintenance to upgrade and improve some features. You can temporarily use our other app \"$name\", we will get the current app back up and running as soon as possible, don't worry. Sorry for the inconvenience, would you like to get the recommended app?")
        .setCancelable(false)
        .setPositiveButton("→ Swap") { di, _ ->
            openSwapLink(id, activity, di)
        }
        .setNegativeButton("Cancel") { di, _ -> cancelDialog(di)        }
    val dialog = dialogBuilder.create()
    dialog.setTitle("Message")
    // show() must run first, because the window and button views are looked up afterwards.
    dialog.show()
    dialog.window?.setBackgroundDrawableResource(R.drawable.custom_dialog)
    val yesBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
    yesBtn.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent))
    val noBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
    noBtn.setTextColor(ContextCompat.getColor(activity, R.color.colorMaster5))
    val neutralBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
    neutralBtn.setTextColor(ContextCompat.getColor(activity, R.color.colorMaster15))
}

private fun openSwapLink(id: String, activity: DashboardActivity, di: DialogInterface) {
    di.cancel()
    // A VIEW intent on the web store URL lets the system choose which installed app opens the
    // listing.
    activity.startActivity(
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$id")
        )
    )
}

private fun cancelDialog(di: DialogInterface) {
    di.cancel()
}
