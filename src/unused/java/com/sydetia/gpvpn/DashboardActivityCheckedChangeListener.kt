/*
 * Routes a switch's checked change to DashboardActivity.handleSwitchCheckedChange. It passes along
 * the switch, button, input field, preferences and editor captured at construction, together with
 * the view that changed.
 */
package com.sydetia.gpvpn

import android.content.SharedPreferences
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch

class DashboardActivityCheckedChangeListener(
    private val toggle: Switch,
    private val button: Button,
    private val prefs: SharedPreferences,
    private val activity: DashboardActivity,
    private val input: EditText,
    private val editor: SharedPreferences.Editor
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // isChecked is the state after the change, not before it.
        DashboardActivity.handleSwitchCheckedChange(toggle, button, prefs, activity, input, editor, buttonView, isChecked)
    }
}
