/*
 * Drives ActivityMain's Compose screens under Robolectric through the test rule's clock. Every
 * test starts from the dashboard, which the @Before step reaches. Each test then clicks by visible
 * text and advances the clock 3000 ms after each screen change, so transitions finish before
 * assertions. The tests check three things: back from the dashboard finishes the activity, each
 * screen opens and returns, and the custom server screen adds an entry through its input dialog.
 */
package com.sydetia.gpvpn

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasSetTextAction
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityMainTest {
    @get:Rule
    val rule = createAndroidComposeRule<ActivityMain>()

    @Before
    fun toDashboard() {
        // The indeterminate progress indicator must be on screen first, and the dashboard with its
        // Servers button is expected only after the clock moves 3000 ms.
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertIsDisplayed()
        rule.mainClock.advanceTimeBy(3000)
        rule.onNodeWithText("Servers").assertIsDisplayed()
    }

    @Test
    fun startGoesOnToTheDashboardWithNoWayBackToLoading() {
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // A finishing activity after a single back press shows that the loading screen is not kept
        // behind the dashboard.
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun eachScreenOpensFromTheDashboardAndGoesBack() {
        for ((button, shown) in listOf("Servers" to "Servers", "History" to "History", "App filter" to "App filter", "About" to "Version 1.0")) {
            rule.onNodeWithText(button).performClick()
            rule.mainClock.advanceTimeBy(3000)
            rule.onNodeWithText("Back").assertIsDisplayed()
            // The first match is taken because the expected text may match more than one node on
            // the opened screen.
            rule.onAllNodesWithText(shown)[0].assertIsDisplayed()
            rule.onNodeWithText("Back").performClick()
            rule.mainClock.advanceTimeBy(3000)
            // Custom server shows only on the dashboard, so finding it confirms that Back returned
            // there.
            rule.onNodeWithText("Custom server").assertIsDisplayed()
        }
        rule.onNodeWithText("About").performClick()
        rule.mainClock.advanceTimeBy(3000)
        // The About screen is expected to show the app name as well as the version text checked in
        // the loop.
        rule.onNodeWithText("GPVPN").assertIsDisplayed()
    }

    @Test
    fun customAddsAServerThroughTheMultilineDialogAndCancelGoesBack() {
        rule.onNodeWithText("Custom server").performClick()
        rule.mainClock.advanceTimeBy(3000)
        rule.onNodeWithText("Add server").performClick()
        // The dialog's only editable field takes the address, and after Add the entry must be
        // listed on the custom screen.
        rule.onNode(hasSetTextAction()).performTextInput("vpn.example:443")
        rule.onNodeWithText("Add").performClick()
        rule.onNodeWithText("vpn.example:443").assertIsDisplayed()
        rule.onNodeWithText("Cancel").performClick()
        rule.mainClock.advanceTimeBy(3000)
        // Cancel on the custom screen is expected to lead back to the dashboard, where About is
        // shown.
        rule.onNodeWithText("About").assertIsDisplayed()
    }
}
