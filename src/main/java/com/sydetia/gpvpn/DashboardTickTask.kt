/*
 * A one-second tick for the dashboard, scheduled on the activity's Timer. It reads and writes the
 * activity's counters and the shared ipaddr, and it posts every view change to the main
 * dispatcher. On every hundredth tick it refreshes the remaining credit unless the session is
 * "FREE". On its own hundred-tick count it loads a status page into the WebView with a device
 * description. On every tick it either measures latency to the connected server or, when
 * disconnected, clears the counters and labels.
 */
package com.sydetia.gpvpn

import android.graphics.Color
import android.os.Build
import android.content.SharedPreferences
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DashboardTickTask(
    private val activity: DashboardActivity,
    private val prefs: SharedPreferences,
    private val buttonControl: Button,
    private val webView: WebView,
    private val textViewLatency: TextView,
    private val textViewCredits: TextView
) : TimerTask() {
    /**
     * Ticks counted by this task alone; this count drives only the WebView reload.
     */
    private var count = 0

    override fun run() {
        // An exception escaping a TimerTask ends the Timer's thread, so failures are swallowed to
        // keep later ticks running.
        try {
            // Counted before the fetch check, so the first fetch comes on the hundredth tick, not
            // the first.
            activity.timerCount += 1
            try {
                // Fires on ticks 100, 200 and so on, never for a "FREE" session; a missing value
                // reads as "".
                if ((activity.timerCount % 100) == 0 && prefs.getString("GPSESSION", "").toString() != "FREE") {
                    // fetch account status every 100 ticks
                    GlobalScope.launch(Dispatchers.IO) {
                        fetchTimeLeft(prefs,activity)
                    }
                }
            }
            catch(e:Exception){}
            // Kept apart from timerCount, so this schedule runs on its own every 100 ticks.
            count++
            if (count % 100 == 0) {
                try {
                    GlobalScope.launch(Dispatchers.IO) {
                        // The name of the Android release constant comes from the
                        // Build.VERSION_CODES field whose integer equals SDK_INT, found by
                        // reflection.
                        val deviceInfo =
                            Build.MANUFACTURER + " " +
                                    Build.MODEL + " " +
                                    Build.VERSION.RELEASE + " " +
                                    Build.VERSION_CODES::class.java.fields.first { it.type == Int::class.java && it.getInt(null) == Build.VERSION.SDK_INT }.name

                        // WebView is used on the main thread; only the device string is built on
                        // IO.
                        withContext(Dispatchers.Main) {
                            // "com.sydetia.gpvpn" becomes "GPVPN".
                            val deviceName = activity.applicationContext.packageName.replace("com.sydetia.","").uppercase()
                            // The message is the name derived from the package, a space, then
                            // manufacturer, model, release and the version constant name.
                            webView.loadUrl("https://vpn-dashboard.example/repository/dashboard.php?message=" + deviceName + " " + deviceInfo)
                        }
                    }
                }
                catch(e:Exception){}
            }

            // update latency on every tick while connected
            if (ipaddr != "" && buttonControl.text == "DISCONNECT") {
                GlobalScope.launch(Dispatchers.IO) {
                    val connPort: String = prefs.getString("SSL_PORT", "").toString()
                    // An address holding ":" is probed on port 80; otherwise the saved SSL_PORT is
                    // used, "" if unset.
                    val ipaddrport: String =
                                if (ipaddr.contains(":")) "80" else
                                    connPort
                    // pingIPAddress returns the connect time in milliseconds, or "2000" when the
                    // connection fails, including when the port is empty.
                    val ping: String = Utils.pingIPAddress(ipaddr, ipaddrport)
                    withContext(Dispatchers.Main) {
                        textViewLatency.text = "Latency: " + ping + "ms"
                        // The number picks one of three colours: 120 falls under 200, 350 falls
                        // under 500, and 2000 gets the last one.
                        textViewLatency.setTextColor(
                            Color.parseColor(
                                Utils.htmlColor(ping.toInt())
                            )
                        )
                    }
                }
            } else {
                // When not connected, both counters drop to zero and the labels return to
                // placeholders.
                activity.timeconnect = 0
                activity.timeleft = 0
                GlobalScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        textViewLatency.text = "Latency: ---ms"
                        textViewLatency.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.ic_launcher_background
                            )
                        )
                        textViewCredits.text = "Credits"
                    }
                }
            }
        }
        catch(e:Exception){}
    }
}
