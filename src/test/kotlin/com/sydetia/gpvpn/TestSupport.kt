/*
 * Shared helpers for the Robolectric tests: prefs for the default preferences, standInUp so each
 * test starts from known server answers, and waitFor and clickDialogButton to let work posted to
 * the main looper finish.
 */
package com.sydetia.gpvpn

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/**
 * The app's default preferences, reached through the application context so any test can read and
 * write them.
 */
fun prefs() = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())

// Starts the stand-in server, clears the answers a test set before and points the app at the server
fun standInUp() {
    listOf("check", "setup", "account").forEach { System.clearProperty("standin.$it") }
    StandInServer.up()
}

// Lets the app's IO work and the main looper run, without moving the clock, until done() holds
fun waitFor(done: () -> Boolean) {
    // Waits up to 10 s, and the 20 ms sleep gives background threads time between looper runs.
    val deadline = System.currentTimeMillis() + 10000
    while (!done() && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    // done() is checked once more, so a condition met right at the deadline still passes.
    assertTrue("timed out", done())
}

// Clicks a button of the dialog on screen; the dialog hands the click on through the main looper
fun clickDialogButton(which: Int) {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
