/*
 * Runs the login screen: it fills the username and password fields from the default shared
 * preferences, then wires up the login button, the free-mode button, the registration and
 * forgot-password links, and the focus, text and touch handlers on both fields. The companion
 * object holds the handlers. handleLoginClick disables the inputs, stores the credentials, checks
 * the network on an IO coroutine and hands the session string from performLogin to
 * handleLoginResult on the main thread. A real login and free mode both write GPSESSION and open
 * DashboardActivity. The single editor created in onCreate is shared by every handler, and each
 * write through it is followed by apply().
 */
package com.sydetia.gpvpn

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.squareup.picasso.Picasso

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The application context gives the app's default preference file, and the one editor made
        // here is passed to every handler below.
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.applicationContext)
        val editor = sharedPrefs.edit()

        val logo = findViewById<ImageView>(R.id.imageViewLogo)
        Picasso.get().load(R.drawable.appicona).into(logo)

        val username = findViewById<EditText>(R.id.editTextUsername)
        val password = findViewById<EditText>(R.id.editTextPassword)
        val remember = findViewById<CheckBox>(R.id.checkBoxRemember)
        val loginBtn = findViewById<Button>(R.id.buttonLogin)
        val freeBtn = findViewById<Button>(R.id.buttonFree)
        val registerTextView = findViewById<TextView>(R.id.textViewRegister)
        val forgotPWDTextView = findViewById<TextView>(R.id.textViewForgotPWD)

        // Both keys hold empty strings when Remember was unchecked at the last login, so the
        // fields come up blank then. The stored password is the hash rather than the typed text,
        // which is why handleLoginClick skips rehashing a value that is already a valid MD5.
        username.setText(sharedPrefs.getString("GPUSER", "").toString())
        password.setText(sharedPrefs.getString("GPPASS", "").toString())

        // The listener gets the same views and preferences that handleLoginClick takes, except the
        // clicked view.
        loginBtn.setOnClickListener(
            LoginActivityClickListener(
                loginBtn,
                this,
                username,
                password,
                editor,
                remember,
                sharedPrefs
            )
        )

        // The dialog needs this activity and the shared editor so that agreeing can write the free
        // session and leave the screen.
        freeBtn.setOnClickListener { view -> showFreeModeDialog(this, editor, view) }

        registerTextView.setOnClickListener { view -> openRegistration(this, view) }
        forgotPWDTextView.setOnClickListener { view -> openForgotPassword(this, view) }


        // Losing focus puts the outline icon back on the field; the watcher and touch listener
        // below are given the same field.
        username.setOnFocusChangeListener { view, hasFocus ->
            resetUsernameIcon(
                username,
                view,
                hasFocus
            )
        }
        username.addTextChangedListener(UsernameTextWatcher(username))
        username.setOnTouchListener(UsernameTouchListener(username))

        password.setOnFocusChangeListener { view, hasFocus ->
            resetPasswordIcon(
                password,
                view,
                hasFocus
            )
        }
        password.addTextChangedListener(PasswordTextWatcher(password))
        password.setOnTouchListener(PasswordTouchListener(password))
    } //onCreate

    /**
     * Falls back to a new View when nothing has focus, so the call always has a view to take a
     * window token from.
     */
    private fun Activity.hideKeyboard() {
        hideKeyboard(currentFocus ?: View(this))
    }

    private fun Fragment.hideKeyboard() {
        view?.let { activity?.hideKeyboard(it) }
    }

    /**
     * Flag 0 asks for the keyboard to be hidden with no extra conditions.
     */
    private fun Context.hideKeyboard(view: View) {
        val inputMethodManager =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Send the app to the background instead of leaving the login screen
    public override fun onBackPressed() {
        // Passing true lets the task go to the background even when this activity is not the task
        // root.
        moveTaskToBack(true)
    }

    override fun onResume() {
        super.onResume()
        // The fade is applied every time the screen returns to the foreground, including after
        // coming back from a browser tab.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    companion object {
        /**
         * The dialog cannot be cancelled by back or an outside tap, so it closes only through
         * Agree or Cancel.
         */
        private fun showFreeModeDialog(
            activity: LoginActivity,
            editor: SharedPreferences.Editor,
            view: View,
        ) {

            val builder = AlertDialog.Builder(activity)
            builder.setMessage("You can quickly use the VPN service without having to register an account to use it, but this mode will have ads, do you want to activate the free use mode?")
                .setCancelable(false)
                .setPositiveButton("→ Agree") { dialog, which ->
                    confirmFreeMode(
                        editor,
                        activity,
                        dialog,
                        which
                    )
                }
                .setNegativeButton("Cancel") { dialog, which ->
                    cancelFreeMode(
                        dialog,
                        which
                    )
                }
            val alert = builder.create()
            alert.setTitle("Confirm")
            alert.show()
            // The dialog's window and buttons exist only after show(), so all styling has to come
            // after that call; getButton returns null before it.
            alert.window?.setBackgroundDrawableResource(R.drawable.custom_dialog)
            val btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE)
            val btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
            val btnNtrl = alert.getButton(DialogInterface.BUTTON_NEUTRAL)
            btnPositive.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent))
            btnNegative.setTextColor(ContextCompat.getColor(activity, R.color.colorMaster5))
            btnNtrl.setTextColor(ContextCompat.getColor(activity, R.color.colorMaster15))
        }

        /**
         * Runs on a login tap. The inputs are disabled first so a second tap cannot start another
         * request. Every path re-enables them after 3000 ms: here, in showUnstableConnection, or
         * in handleLoginResult.
         */
        fun handleLoginClick(
            button: Button,
            activity: LoginActivity,
            username: EditText,
            password: EditText,
            editor: SharedPreferences.Editor,
            remember: CheckBox,
            sharedPrefs: SharedPreferences,
            view: View?
        ) {
            button.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorMaster5))
            username.isEnabled = false
            password.isEnabled = false
            button.isEnabled = false

            val user = username.text.toString()
            var pass = password.text.toString()

            // Both fields must be non-empty. For example, a blank password goes to the else
            // branch, which beeps, saves nothing and re-enables the inputs after three seconds.
            if (user != "" && pass != "") {
                // Hash the password with the salted MD5 unless it is already a hash
                if (!Utils.isValidMD5(pass)) {
                    pass = Utils.MD5("334431247$user$pass")
                }
                // The values are written first and then blanked when Remember is off. The editor
                // commits only at apply(), so only the last put for each key is saved and the
                // fields come back empty at the next launch.
                editor.putString("GPUSER", user)
                editor.putString("GPPASS", pass)
                if (!remember.isChecked) {
                    editor.putString("GPUSER", "")
                    editor.putString("GPPASS", "")
                }
                editor.apply()
                // with(activity) makes the Activity.hideKeyboard extension act on the login
                // activity.
                with(activity) { hideKeyboard() }

                // The network check and the login run on the IO dispatcher, and each UI step
                // switches back to Main because views may only be touched on the main thread.
                GlobalScope.launch(Dispatchers.IO) {
                    val isConnected = isNetworkHost(activity)
                    if (!isConnected) {
                        withContext(Dispatchers.Main) {
                            showUnstableConnection(activity, button, username, password)
                        }
                    } else {
                        // The returned string decides the outcome in handleLoginResult: FALSE,
                        // BLOCK, or any other value, which is kept as the session.
                        val session = performLogin(sharedPrefs, user, pass)
                        withContext(Dispatchers.Main) {
                            handleLoginResult(
                                session,
                                password,
                                activity,
                                editor,
                                button,
                                username,
                            )
                        }
                    }
                }
            } else {
                // The generator is released in the delayed block below, well after the 250 ms tone
                // has ended.
                val toneGen1 = ToneGenerator(AudioManager.STREAM_ALARM, 50)
                toneGen1.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 250)
                Toast.makeText(
                    activity.applicationContext,
                    "Please enter your login information!",
                    Toast.LENGTH_SHORT
                ).show()
                // Restores the accent colour and re-enables input after 3000 ms, the same delay
                // the other failure paths use.
                Handler(Looper.getMainLooper()).postDelayed({
                    button.setBackgroundColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.colorAccent
                        )
                    )
                    username.isEnabled = true
                    password.isEnabled = true
                    button.isEnabled = true
                    toneGen1.release()
                }, 3000)
            }


        }

        private fun confirmFreeMode(
            editor: SharedPreferences.Editor,
            activity: LoginActivity,
            dialogInterface: DialogInterface,
            which: Int
        ) {
            // FREE goes under the same key that a successful login fills with the value from
            // performLogin.
            editor.putString("GPSESSION", "FREE")
            editor.apply()
            //To DASHBOARD windows scene
            val intent = Intent(activity, DashboardActivity::class.java)
            // REORDER_TO_FRONT brings an existing DashboardActivity forward instead of stacking a
            // new one, and finish() removes the login screen so back does not return to it.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            activity.startActivity(intent)
            activity.finish()
        }

        private fun cancelFreeMode(dialog: DialogInterface, which: Int) {
            // Cancel only closes the dialog; nothing was disabled or written before it opened.
            dialog.cancel()
        }

        /**
         * Opens the registration page in a custom tab tied to the com.android.chrome package. If
         * launching throws, for example when that package is absent, it shows a toast and falls
         * back to a plain ACTION_VIEW intent that any handler can open.
         */
        private fun openRegistration(activity: LoginActivity, view: View?) {
            val customTabsBuilder = CustomTabsIntent.Builder()
            customTabsBuilder.enableUrlBarHiding()
            customTabsBuilder.setToolbarColor(
                ContextCompat.getColor(
                    activity,
                    R.color.colorPrimaryDark
                )
            )
            val customTabsIntent = customTabsBuilder.build()
            try {
                customTabsIntent.intent.setPackage("com.android.chrome")
                customTabsIntent.launchUrl(
                    activity,
                    Uri.parse("https://vpn-portal.example/repository/registration.php")
                )
            } catch (e: Exception) {
                Toast.makeText(
                    activity.applicationContext,
                    "You should install Google Chrome!",
                    Toast.LENGTH_SHORT
                ).show()
                val i = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://vpn-portal.example/repository/registration.php")
                )
                activity.startActivity(i)
            }
        }

        /**
         * Same flow as openRegistration, for the forgot-password page, including the fallback to a
         * plain ACTION_VIEW intent.
         */
        private fun openForgotPassword(activity: LoginActivity, view: View?) {
            val customTabsBuilder = CustomTabsIntent.Builder()
            customTabsBuilder.enableUrlBarHiding()
            customTabsBuilder.setToolbarColor(
                ContextCompat.getColor(
                    activity,
                    R.color.colorPrimaryDark
                )
            )
            val customTabsIntent = customTabsBuilder.build()
            try {
                customTabsIntent.intent.setPackage("com.android.chrome")

                customTabsIntent.launchUrl(
                    activity,
                    Uri.parse("https://vpn-portal.example/repository/forgotpassword.php")
                )
            } catch (e: Exception) {
                Toast.makeText(
                    activity.applicationContext,
                    "You should install Google Chrome!",
                    Toast.LENGTH_SHORT
                ).show()
                val i = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://vpn-portal.example/repository/forgotpassword.php")
                )
                activity.startActivity(i)
            }
        }

        /**
         * Acts only on focus loss; when the field gains focus, its current drawable is kept.
         */
        private fun resetUsernameIcon(username: EditText, view: View?, hasFocus: Boolean) {
            if (!hasFocus) {
                username.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_outline_account_circle_24, 0, 0, 0
                )
            }
        }

        /**
         * Like resetUsernameIcon: on focus loss the key outline icon is restored on the left, and
         * focus gain leaves it unchanged.
         */
        private fun resetPasswordIcon(password: EditText, view: View?, hasFocus: Boolean) {
            if (!hasFocus) {
                password.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_outline_vpn_key_24, 0, 0, 0
                )
            }
        }
    }//companion

}//LoginActivity
