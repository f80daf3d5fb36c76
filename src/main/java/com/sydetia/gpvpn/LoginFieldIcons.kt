/*
 * Gives the login's user name and password fields a right-hand icon that appears only while they
 * hold text, and makes a touch on that icon act. For the name it clears the field, and for the
 * password it toggles masking. The watchers and touch listeners share one icon test, so each
 * listener only reacts while its watcher has put an icon there.
 */
package com.sydetia.gpvpn

import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

// While a field has text it shows its left icon and a right icon; empty, the left one only
open class FieldIconsTextWatcher(private val field: EditText, private val left: Int, private val right: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // Zero as a drawable id means no icon, so an emptied field loses its right icon.
        field.setCompoundDrawablesWithIntrinsicBounds(left, 0, if (field.text.isEmpty()) 0 else right, 0)
    }
}

// Whether a touch ended on the field's right icon
private fun rightIconTouched(field: EditText, event: MotionEvent): Boolean {
    val icon = field.compoundDrawables[2] ?: return false
    // The icon fills the last icon-width pixels before the right padding: in a field 600 wide with
    // padding 20 and a 48-pixel icon, touches from x 532 onward match.
    return event.action == MotionEvent.ACTION_UP && event.x >= field.width - field.paddingRight - icon.bounds.width()
}

class UsernameTextWatcher(username: EditText) :
    FieldIconsTextWatcher(username, R.drawable.ic_outline_account_circle_24, R.drawable.ic_clear_24)

// Touching the right icon clears the user name
class UsernameTouchListener(private val username: EditText) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Returning false leaves the touch to the field's own handling, so cursor placement still
        // works.
        if (!rightIconTouched(username, event)) return false
        username.setText("")
        return true
    }
}

class PasswordTextWatcher(password: EditText) :
    FieldIconsTextWatcher(password, R.drawable.ic_outline_vpn_key_24, R.drawable.ic_visibility_24)

// Touching the right icon shows or hides the password
class PasswordTouchListener(private val password: EditText) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (!rightIconTouched(password, event)) return false
        password.transformationMethod =
            if (password.transformationMethod is PasswordTransformationMethod) null else PasswordTransformationMethod.getInstance()
        // Puts the cursor back at the end of the text after the switch.
        password.setSelection(password.text.length)
        return true
    }
}
