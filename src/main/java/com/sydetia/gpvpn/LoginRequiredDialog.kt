/*
 * Shows a message dialog that the user cannot dismiss with back or an outside tap, asking them to
 * log in. Its positive button closes the dialog and brings LoginActivity forward. Its negative
 * button only closes the dialog. The dialog window and button colours are styled only after the
 * dialog is shown.
 */
package com.sydetia.gpvpn

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

fun loginRequiredDialog(activity: DashboardActivity){
    val dialogBuilder = AlertDialog.Builder(activity)
    dialogBuilder
        .setMessage("We're sorry, you're not covered by our ad-free VPN usage policy. To use our VPN apps, you need to login to be able to use the VPN. Please ignore this inconvenience.")
        .setCancelable(false)
        .setPositiveButton("→ Login") { di, _ ->
            openLogin(activity, di)
        }
        .setNegativeButton("Cancel") { di, _ ->
            cancelDialog(di)
        }
    val dialog = dialogBuilder.create()
    dialog.setTitle("Message")
    // The button views and the window are set up when the dialog is shown, so the styling below
    // must come after show().
    dialog.show()
    dialog.window?.setBackgroundDrawableResource(R.drawable.custom_dialog)
    val yesBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
    yesBtn.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent))
    val noBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
    noBtn.setTextColor(ContextCompat.getColor(activity, R.color.colorMaster5))
    val neutralBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
    neutralBtn.setTextColor(ContextCompat.getColor(activity, R.color.colorMaster15))
}

private fun openLogin(activity: DashboardActivity, di: DialogInterface){
    di.cancel()
    val intent = Intent(activity, LoginActivity::class.java)
    // REORDER_TO_FRONT brings an existing LoginActivity in the task to the top instead of stacking
    // a second copy.
    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
    activity.startActivity(intent)
}

private fun cancelDialog(di: DialogInterface) {
    di.cancel()
}
