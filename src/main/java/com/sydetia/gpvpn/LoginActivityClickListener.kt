package com.sydetia.gpvpn

import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText

class LoginActivityClickListener(
    private val button: Button,
    private val activity: LoginActivity,
    private val input: EditText,
    private val input2: EditText,
    private val editor: SharedPreferences.Editor,
    private val checkBox: CheckBox,
    private val prefs: SharedPreferences
) : View.OnClickListener {
    override fun onClick(view: View) {
        LoginActivity.handleLoginClick(button, activity, input, input2, editor, checkBox, prefs, view)
    }
}
