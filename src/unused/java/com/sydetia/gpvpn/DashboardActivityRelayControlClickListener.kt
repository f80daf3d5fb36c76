/*
 * Passes a dialog button press to DashboardActivity.relayControlDialogClick. It sends the two
 * switches, two buttons, check box, text view, preferences and editor it was built with, followed
 * by the dialog and the pressed button.
 */
package com.sydetia.gpvpn

import android.content.DialogInterface
import android.content.SharedPreferences
import android.widget.Button
import android.widget.CheckBox
import android.widget.Switch
import android.widget.TextView

class DashboardActivityRelayControlClickListener(
    private val activity: DashboardActivity,
    private val button: Button,
    private val toggle: Switch,
    private val checkBox: CheckBox,
    private val toggle2: Switch,
    private val button2: Button,
    private val textView: TextView,
    private val prefs: SharedPreferences,
    private val editor: SharedPreferences.Editor
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The captured values go first and dialog and which last, matching the handler's parameter
        // order.
        DashboardActivity.relayControlDialogClick(activity, button, toggle, checkBox, toggle2, button2, textView, prefs, editor, dialog, which)
    }
}
