/*
 * Tests DashboardActivity under Robolectric against StandInServer, and each test picks the
 * server's reply to the connect check through the standin.check system property. The @Before step
 * clears earlier answers, marks VPN consent as given and writes the preferences the dashboard
 * reads, and only then builds the activity. Each test clicks the control button and checks what
 * follows: the profile handed to OpenVpnApi, the service action started, toasts, dialogs, and the
 * store or login pages opened. waitFor and clickDialogButton run the main looper, so background
 * replies and dialog clicks land before the assertions.
 */
package com.sydetia.gpvpn

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import de.blinkt.openvpn.OpenVpnApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import org.robolectric.shadows.ShadowVpnService
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    private lateinit var activity: DashboardActivity
    private val button get() = activity.findViewById<Button>(R.id.buttonControl)

    @Before
    fun start() {
        standInUp()
        ShadowVpnService.setPrepareResult(null) // the user has allowed the VPN before
        prefs().edit().putString("HOME_HOST", "127.0.0.1").putString("GPSESSION", "FREE")
            .putString("VPNGATECFG", "client\nproto udp\nremote default 1194").putString("PORT", "443").commit()
        activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    }

    // Connects with the stand-in's connect check answering answer
    private fun connectWith(answer: String) {
        System.setProperty("standin.check", answer)
        button.performClick()
    }

    private fun dialogMessage(): String? {
        // The check's reply comes from a background thread, so the dialog may appear only after
        // several looper runs.
        waitFor { ShadowDialog.getLatestDialog() != null }
        // A missing message view gives null, and callers turn that into a failure with !!.
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    @Test
    fun connectHandsTheProfileToOpenVpnAndDisconnectStopsTheTunnel() {
        connectWith("OK")
        assertEquals("DISCONNECT", button.text)
        assertEquals("127.0.0.1", ipaddr)
        // Only the first element of lastProfile holds the profile text; another test reads the
        // second element as the upper-cased domain.
        assertEquals("client\nproto tcp\nremote 127.0.0.1 443", OpenVpnApi.lastProfile[0])
        button.performClick()
        assertEquals("CONNECT", button.text)
        assertEquals("", ipaddr)
        // Disconnecting goes through a started service carrying the disconnect action, not through
        // OpenVpnApi.
        assertEquals(VpnAction.ACTION_DISCONNECT.value, shadowOf(activity).nextStartedService.action)
    }

    @Test
    fun vpnproviderAndSpeedHostsTakeTheOtherProfileOnPort443() {
        prefs().edit().putString("", "alt\nproto udp\nremote default 1194").putString("DOMAIN", "vpnprovider.example").commit()
        startSelectedVpn(activity, prefs())
        assertEquals(listOf("alt\nproto udp\nremote 127.0.0.1 443", "VPNPROVIDER.EXAMPLE"), OpenVpnApi.lastProfile.take(2))
        // Now HOST names the speed host and PORT is 8080, yet the expected remote still uses 443
        // and proto turns to tcp.
        prefs().edit().putString("DOMAIN", "d").putString("PORT", "8080").putString("HOST", "speed.example").commit()
        startSelectedVpn(activity, prefs())
        assertEquals("alt\nproto tcp\nremote 127.0.0.1 443", OpenVpnApi.lastProfile[0])
    }

    // The user allows the VPN on the consent screen the dashboard opened
    private fun allow() {
        ShadowVpnService.setPrepareResult(null)
        // Delivers RESULT_OK to the activity the dashboard started last, which here is the consent
        // screen.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, null)
    }

    @Test
    fun eachVpnWaitsForTheUsersConsent() {
        ShadowVpnService.setPrepareResult(Intent("consent"))
        prefs().edit().putString("VPNGATECFG", "consent\nremote default 1194").commit()
        connectWith("OK")
        // firstOrNull keeps this check from throwing when nothing has been handed to OpenVpnApi
        // yet.
        assertNotEquals("consent\nremote 127.0.0.1 443", OpenVpnApi.lastProfile.firstOrNull())
        allow()
        assertEquals("consent\nremote 127.0.0.1 443", OpenVpnApi.lastProfile[0])
        ShadowVpnService.setPrepareResult(Intent("consent"))
        // radio2 selects the mode that starts the VPN service instead of handing a profile to
        // OpenVpnApi.
        activity.findViewById<RadioButton>(R.id.radio2).isChecked = true
        startSelectedVpn(activity, prefs())
        // While consent is pending no service may start, and it starts only once allow delivers
        // the result.
        assertNull(shadowOf(activity).nextStartedService)
        allow()
        assertEquals(VpnAction.ACTION_CONNECT.value, shadowOf(activity).nextStartedService.action)
    }

    @Test
    fun tunnelModeStartsTheServiceAndANameGetsTheIpv4Notice() {
        prefs().edit().putString("HOME_HOST", "vpn.example").commit()
        activity.findViewById<RadioButton>(R.id.radio2).isChecked = true
        connectWith("OK")
        assertEquals(VpnAction.ACTION_CONNECT.value, shadowOf(activity).nextStartedService.action)
        // HOME_HOST is a name here rather than an address, which is what brings up the IPv4
        // notice.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("It is recommended to use IPv4"))
    }

    @Test
    fun invalidStoresTheFlagAndShowsTheNotice() {
        connectWith("INVALID")
        // The flag is written off the main thread, so the test polls for it instead of reading it
        // once.
        waitFor { prefs().getString("INVALID", "") == "1" }
        assertEquals("This app is not valid, it will be closed!", ShadowToast.getTextOfLatestToast())
        // the exit comes 3 s later on the main looper, whose clock the test never moves
    }

    @Test
    fun updateResetsAndCloseOpensTheStorePage() {
        connectWith("UPDATE")
        assertTrue(dialogMessage()!!.startsWith("Please update"))
        // The button is already back on CONNECT while the update dialog is still open.
        assertEquals("CONNECT", button.text)
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("https://play.google.com/store/apps/details?id=com.sydetia.gpvpn", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun swapNamesTheOtherAppAndOpensItsStorePage() {
        // The reply splits on |: the middle field is the app name quoted in the message, and the
        // last field is the package id used for the store page.
        connectWith("SWAP|Other VPN|com.other.vpn")
        assertTrue(dialogMessage()!!.contains("\"Other VPN\""))
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("https://play.google.com/store/apps/details?id=com.other.vpn", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun limitAsksAFreeSessionToLogInAndLeavesALoggedInOneAlone() {
        prefs().edit().putString("GPSESSION", "token").commit()
        connectWith("LIMIT")
        Thread.sleep(500) // the check's answer has come by now: nothing follows for a logged-in session
        shadowOf(Looper.getMainLooper()).idle()
        // No dialog at all shows that a logged-in session skips the login prompt.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("DISCONNECT", button.text)
        // Disconnecting first lets the second connect start from the CONNECT state.
        button.performClick()
        prefs().edit().putString("GPSESSION", "FREE").commit()
        connectWith("LIMIT")
        assertTrue(dialogMessage()!!.contains("you need to login"))
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun latencyAndCreditsTickWhileConnectedAndResetAfter() {
        // up() returns host:port, so the part after the colon is the running server's port.
        prefs().edit().putString("SSL_PORT", StandInServer.up().substringAfter(':')).commit()
        val latency = activity.findViewById<TextView>(R.id.textViewLatency)
        val credits = activity.findViewById<TextView>(R.id.textViewCredits)
        connectWith("OK")
        // Latency must read in whole milliseconds, and credits as hours with two-digit minutes and
        // seconds, for example 0h 59m 58s.
        waitFor { latency.text.matches(Regex("Latency: \\d+ms")) && credits.text.matches(Regex("\\dh \\d\\dm \\d\\ds")) }
        assertEquals(Color.parseColor("#4CAF50"), latency.currentTextColor)
        button.performClick()
        // After disconnect both views return to their placeholder texts.
        waitFor { latency.text == "Latency: ---ms" && credits.text == "Credits" }
    }

    @Test
    fun creditsShowAsHoursMinutesSeconds() {
        val credits = activity.findViewById<TextView>(R.id.textViewCredits)
        // 3725 s is 1 h, 2 min and 5 s, so the expected text is 1h 02m 05s with zero-padded
        // minutes and seconds.
        activity.timeleft = 3725
        // showTimeLeft runs in a coroutine on the main dispatcher, which the looper idling inside
        // waitFor lets proceed.
        GlobalScope.launch(Dispatchers.Main) { showTimeLeft(credits, activity) }
        waitFor { credits.text == "1h 02m 05s" }
    }

    @Test
    fun everyHundredTicksTheAccountTimeAndStatusPageAreFetched() {
        // A session from StandInServer's login is stored instead of FREE, so the periodic fetch
        // has an account to ask about.
        prefs().edit().putString("GPSESSION", performLogin(prefs(), "demo", Utils.MD5("334431247demodemo123"))).commit()
        connectWith("OK")
        val webView = activity.findViewById<WebView>(R.id.webView)
        // Starting the counter at 99 makes the 100 direct run calls cross a hundred-tick boundary,
        // so one fetch falls within this test.
        activity.timerCount = 99
        val task = DashboardTickTask(
            activity, prefs(), button, webView,
            activity.findViewById(R.id.textViewLatency), activity.findViewById(R.id.textViewCredits)
        )
        // run is called directly, so the ticks need no timer.
        repeat(100) { task.run() }
        // The account time from StandInServer is expected to land between 3500 and 3600 s.
        waitFor { activity.timeleft in 3500..3600 && shadowOf(webView).lastLoadedUrl != null }
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("https://vpn-dashboard.example/repository/dashboard.php?message=GPVPN "))
    }
}
