/*
 * Turns a login button click into a call to LoginActivity.handleLoginClick. It keeps the views,
 * preferences and editor that the handler needs until the click arrives.
 */
package com.sydetia.gpvpn

import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText

class LoginActivityClickListener(
    private val button: Button,
    private val activity: LoginActivity,
    private val username: EditText,
    private val password: EditText,
    private val editor: SharedPreferences.Editor,
    private val remember: CheckBox,
    private val prefs: SharedPreferences
) : View.OnClickListener {
    override fun onClick(view: View) {
        // All state comes from the constructor, and the clicked view is passed last.
        LoginActivity.handleLoginClick(button, activity, username, password, editor, remember, prefs, view)
    }
}
