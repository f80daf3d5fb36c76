/*
 * Tests ServersActivity, which on start shows a list dialog of servers. The list holds
 * StandInServer's setup reply when the server answers, and otherwise the servers saved in
 * preferences. serverChoice builds the activity and waits for that dialog, and each test then
 * picks an item and checks what was stored.
 */
package com.sydetia.gpvpn

import android.widget.Button
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class ServersActivityTest {
    private lateinit var activity: ServersActivity

    @Before
    fun start() = standInUp()

    private fun serverChoice(): AlertDialog {
        activity = Robolectric.buildActivity(ServersActivity::class.java).setup().get()
        waitFor { ShadowDialog.getLatestDialog() != null }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun theDashboardOpensTheServersScreen() {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<Button>(R.id.buttonServers).performClick()
        // Only the activity that the Servers button starts is checked here, not what the dashboard
        // shows.
        assertEquals(ServersActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component?.className)
    }

    @Test
    fun theSetupAnswerIsOfferedAndChosen() {
        System.setProperty("standin.setup", "127.0.0.2")
        val dialog = serverChoice()
        assertEquals(1, dialog.listView.adapter.count)
        assertEquals("127.0.0.2", dialog.listView.adapter.getItem(0))
        dialog.listView.performItemClick(null, 0, 0)
        // Picking that entry writes the host to both HOME_HOST and VPNEXTRA and closes the screen.
        assertEquals("127.0.0.2", prefs().getString("HOME_HOST", ""))
        assertEquals("127.0.0.2", prefs().getString("VPNEXTRA", ""))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withTheServerDownTheSavedServersAreOffered() {
        prefs().edit().putString("VPNEXTRA", "saved-a.example").putString("VPNEXTRAINFO", "saved-c.example").commit()
        System.setProperty(StandInServer.SETTING, "127.0.0.1:1")
        val dialog = serverChoice()
        // With no reply, the saved values are offered in the order VPNEXTRA, then VPNEXTRAINFO.
        assertEquals(listOf("saved-a.example", "saved-c.example"), (0..1).map { dialog.listView.adapter.getItem(it) })
        dialog.listView.performItemClick(null, 1, 1)
        assertEquals("saved-c.example", prefs().getString("HOME_HOST", ""))
        // Choosing from the saved list sets HOME_HOST only, and the saved values stay as they
        // were.
        assertEquals(listOf("saved-a.example", "saved-c.example"), listOf("VPNEXTRA", "VPNEXTRAINFO").map { prefs().getString(it, "") })
    }
}
