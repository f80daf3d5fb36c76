/*
 * Tests LoginActivity against StandInServer. The helpers fill the form and click login, then
 * waitFor polls until the server's reply has produced a toast, a finishing activity or stored
 * preferences. The tests cover the server's answers, an unreachable server, how the password is
 * stored, free mode, the portal links and the icons inside the text fields. Picasso's content
 * provider is set up before the activity is built, as Start explains.
 */
package com.sydetia.gpvpn

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.PicassoProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var activity: LoginActivity

    @Before
    fun start() {
        standInUp()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun field(id: Int) = activity.findViewById<EditText>(id)

    private fun login(user: String, pass: String, remember: Boolean = false) {
        field(R.id.editTextUsername).setText(user)
        field(R.id.editTextPassword).setText(pass)
        // The remember box is set on every call, so a call without remember unchecks it.
        activity.findViewById<CheckBox>(R.id.checkBoxRemember).isChecked = remember
        activity.findViewById<Button>(R.id.buttonLogin).performClick()
    }

    private fun nextActivity(): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun goodAccountOpensDashboard() {
        login("demo", "demo123")
        // Login completes on a background reply, so the test waits until the activity is finishing
        // before reading the next intent.
        waitFor { activity.isFinishing }
        assertEquals(DashboardActivity::class.java.name, nextActivity()?.component?.className)
        // A successful login stores a 36-character session under GPSESSION.
        assertEquals(36, prefs().getString("GPSESSION", "")!!.length)
    }

    @Test
    fun eachServerAnswerIsShown() {
        login("demo", "wrong")
        waitFor { ShadowToast.getTextOfLatestToast() == "The username or password is incorrect!" }
        // A rejected password is cleared from its field.
        assertEquals("", field(R.id.editTextPassword).text.toString())
        login("blocked", "blocked123")
        waitFor { ShadowToast.getTextOfLatestToast() == "Your account has been blocked!" }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun unreachableServerAndEmptyFieldsAreShownAndTheFormComesBack() {
        // Points the app at an address where no server answers.
        System.setProperty(StandInServer.SETTING, "127.0.0.1:1")
        login("demo", "demo123")
        waitFor { ShadowToast.getTextOfLatestToast() == "Network connection is not stable!" }
        login("demo", "")
        // Empty fields are rejected at once without a request, so no waiting is needed here.
        assertEquals("Please enter your login information!", ShadowToast.getTextOfLatestToast())
        val button = activity.findViewById<Button>(R.id.buttonLogin)
        // The button stays disabled after the notice, and 3 s on the main looper clock bring it
        // and the fields back.
        assertFalse(button.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(button.isEnabled && field(R.id.editTextUsername).isEnabled)
    }

    @Test
    fun passwordIsHashedUnlessAlreadyAHashAndKeptOnlyWithRemember() {
        // The expected value is computed with the same Utils.MD5 the app uses, so the stored value
        // can be compared exactly.
        val hash = Utils.MD5("334431247demodemo123")
        login("demo", "demo123", remember = true)
        assertEquals(hash, prefs().getString("GPPASS", ""))
        login("demo", hash.uppercase(), remember = true)
        // A value given in the hash's form is kept as typed, here in upper case, and is not hashed
        // again.
        assertEquals(hash.uppercase(), prefs().getString("GPPASS", ""))
        login("demo", "demo123", remember = false)
        // The x defaults make a missing key fail too, so both values must be stored as empty
        // strings.
        assertEquals("", prefs().getString("GPUSER", "x") + prefs().getString("GPPASS", "x"))
    }

    @Test
    fun freeModeAgreeOpensDashboardAndCancelCloses() {
        activity.findViewById<Button>(R.id.buttonFree).performClick()
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE)
        // Cancel only dismisses the dialog and starts nothing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        activity.findViewById<Button>(R.id.buttonFree).performClick()
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("FREE", prefs().getString("GPSESSION", ""))
        assertEquals(DashboardActivity::class.java.name, nextActivity()?.component?.className)
    }

    @Test
    fun registerAndForgotPasswordOpenThePortal() {
        activity.findViewById<TextView>(R.id.textViewRegister).performClick()
        assertEquals("https://vpn-portal.example/repository/registration.php", nextActivity()?.dataString)
        activity.findViewById<TextView>(R.id.textViewForgotPWD).performClick()
        assertEquals("https://vpn-portal.example/repository/forgotpassword.php", nextActivity()?.dataString)
    }

    private fun touchRightIcon(field: EditText) {
        // Gives the field a size so that x = 390 falls at its right edge, where the right compound
        // icon sits.
        field.layout(0, 0, 400, 60)
        val event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 390f, 30f, 0)
        field.dispatchTouchEvent(event)
    }

    @Test
    fun fieldIconsClearTheNameShowThePasswordAndResetOnFocusLoss() {
        val username = field(R.id.editTextUsername)
        val password = field(R.id.editTextPassword)
        username.setText("demo")
        // Index 2 of compoundDrawables is the right icon, and typed text makes the clear icon
        // appear.
        assertNotNull(username.compoundDrawables[2])
        touchRightIcon(username)
        assertEquals("", username.text.toString())
        assertNull(username.compoundDrawables[2])
        password.setText("secret")
        touchRightIcon(password)
        // The first touch shows the password and the second hides it again.
        assertFalse(password.transformationMethod is PasswordTransformationMethod)
        touchRightIcon(password)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        password.onFocusChangeListener.onFocusChange(password, false)
        // Losing focus removes the right icon but keeps the left one.
        assertNull(password.compoundDrawables[2])
        assertNotNull(password.compoundDrawables[0])
        activity.onBackPressed()
        // Back on the login screen does not finish the activity.
        assertFalse(activity.isFinishing)
    }
}
