/*
 * Hosts the connect screen and drives its clocks. On first start it saves a random UUID, whose MD5
 * portalRequest sends to the sign-in server. One Timer runs two one-second tasks:
 * DashboardTickTask for polling and latency, and a countdown that only advances while the button
 * reads "DISCONNECT". That label serves as the connection state shared by the button handler and
 * both tasks, so the handler sets it before the VPN is started and the check is launched.
 */
package com.sydetia.gpvpn

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DashboardActivity : AppCompatActivity() {
    // Seconds of credit left, and seconds connected
    var timeleft: Long = 0
    var timeconnect: Long = 0
    /**
     * Raised once per DashboardTickTask tick; every hundredth value triggers an account fetch.
     */
    var timerCount: Int = 0
    val vpnThread = VpnThread()
    private val timer = Timer()

    /**
     * Hands the action's value to VpnTunnelService as the intent action; startService also
     * delivers it to a service that is already running.
     */
    fun startVpnService(action: VpnAction) {
        startService(Intent(this, VpnTunnelService::class.java).setAction(action.value))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        val prefs = PreferenceManager.getDefaultSharedPreferences(this.applicationContext)
        val editor = prefs.edit()
        // Created only once and then kept, so the hashed id sent by portalRequest stays the same
        // across launches.
        if (!prefs.contains("UUID")) {
            editor.putString("UUID", UUID.randomUUID().toString()).apply()
        }

        val buttonControl = findViewById<Button>(R.id.buttonControl)
        val textViewCredits = findViewById<TextView>(R.id.textViewCredits)
        timer.schedule(
            DashboardTickTask(
                this, prefs, buttonControl, findViewById(R.id.webView),
                findViewById(R.id.textViewLatency), textViewCredits
            ), 1000, 1000
        )
        // Runs on the same Timer thread as the tick task, once a second; 3600 seconds of credit
        // become 3599 after the first connected tick, and zero stays zero.
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (buttonControl.text == "DISCONNECT") {
                    timeconnect += 1
                    if (timeleft > 0) timeleft -= 1
                    GlobalScope.launch(Dispatchers.IO) {
                        showTimeLeft(textViewCredits, this@DashboardActivity)
                    }
                }
            }
        }, 1000, 1000)

        buttonControl.setOnClickListener {
            if (buttonControl.text == "DISCONNECT") {
                resetConnectButton(this, buttonControl)
            } else {
                // The label is set first because the timer tasks read it as the connected flag.
                buttonControl.text = "DISCONNECT"
                buttonControl.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
                val host = prefs.getString("HOME_HOST", "").toString()
                // The tick task pings this address; a host that is not an IPv4 address only adds a
                // toast, and the connection still starts.
                ipaddr = host
                if (!Patterns.IP_ADDRESS.matcher(host).matches()) {
                    showIpv4Toast(this)
                }
                startSelectedVpn(this, prefs)
                GlobalScope.launch(Dispatchers.IO) {
                    connectCheck(this@DashboardActivity, editor, prefs)
                }
            }
        }
        findViewById<Button>(R.id.buttonServers).setOnClickListener {
            startActivity(Intent(this, ServersActivity::class.java))
        }
    }

    // The VPN consent screen's answer: once allowed, the chosen VPN starts
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) startSelectedVpn(this, PreferenceManager.getDefaultSharedPreferences(applicationContext))
    }

    override fun onDestroy() {
        // Stops both timer tasks; without this they keep ticking against a destroyed activity.
        timer.cancel()
        super.onDestroy()
    }
}
