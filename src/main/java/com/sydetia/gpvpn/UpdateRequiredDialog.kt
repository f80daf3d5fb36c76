/*
 * Shows a message, which back or an outside tap cannot dismiss, saying an update is needed before
 * connecting. Its single button, labelled Close, dismisses the dialog and opens the Play Store
 * listing of the running app's own package. Window and button styling is applied after show().
 */
package com.sydetia.gpvpn

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

fun updateRequiredDialog(activity: DashboardActivity) {
    val dialogBuilder = AlertDialog.Builder(activity)
    dialogBuilder
        .setMessage("Please update to the latest version to be able to connect to VPN. Try closing/reopening Google Play or using Google Play's check update feature to check for new versions and upgrades.")
        .setCancelable(false)
        .setPositiveButton("Close") { di, _ -> openPlayStore(activity,di)  }
    val dialog = dialogBuilder.create()
    dialog.setTitle("Message")
    // The button colours below depend on views that exist only once the dialog is shown.
    dialog.show()
    dialog.window?.setBackgroundDrawableResource(R.drawable.custom_dialog)
    val yesBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
    yesBtn.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent))
    val noBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
    noBtn.setTextColor(ContextCompat.getColor(activity, R.color.colorMaster5))
    val neutralBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
    neutralBtn.setTextColor(ContextCompat.getColor(activity, R.color.colorMaster15))
}

private fun openPlayStore(activity: DashboardActivity, di: DialogInterface){
    di.cancel()
    // The package name comes from the application context, so the link always targets the app
    // running this code.
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+activity.applicationContext.packageName)))
}
