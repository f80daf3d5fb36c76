/*
 * Checks each kind of dialog that viewMain can raise in ActivityMain. Each test builds a
 * LocalDialogData whose callbacks write into result, raises it through the activity's own
 * viewMain, and acts on it by text or semantics. It then asserts on what the callback received and
 * on showDialog. Dialogs with a title are first confirmed on screen through show, while the toast
 * has no title and uses trigger directly.
 */
package com.sydetia.gpvpn

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.sydetia.gpvpn.ui.ext.DialogFilterByCcData
import com.sydetia.gpvpn.ui.ext.DialogSelectData
import com.sydetia.gpvpn.ui.ext.LocalDialogData
import com.sydetia.gpvpn.ui.ext.LocalDialogType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    @get:Rule
    val rule = createAndroidComposeRule<ActivityMain>()

    /**
     * The dialog callbacks write this field, and JUnit builds a new test instance per test, so it
     * starts as null each time.
     */
    private var result: Any? = null

    private fun trigger(data: LocalDialogData): viewMain {
        // The provider returns the same viewMain for every request that uses this activity as
        // owner, so the dialog raised here is the one the activity's screens read.
        val view = ViewModelProvider(rule.activity)[viewMain::class.java]
        // The state change is made on the UI thread, where Compose reads it.
        rule.runOnUiThread { view.triggerDialog(data) }
        return view
    }

    private fun show(data: LocalDialogData) = trigger(data).also { rule.onNodeWithText(data.title).assertExists() }

    private fun input() = rule.onNode(hasSetTextAction())

    @Test
    fun confirmPassesTheChosenDropdownItemAndHidesButtonsWithoutText() {
        val view = show(LocalDialogData(title = "Confirm", message = "Pick one", positiveText = "OK",
            dropdownItems = listOf("alpha", "beta"), onPositiveClick = { result = it }))
        // Only the dropdown and OK are clickable, because no negativeText was given and a button
        // without text is not drawn.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog())).assertCountEquals(2)
        rule.onNodeWithText("Choose").performClick()
        rule.onNodeWithText("beta").performClick()
        rule.onNodeWithText("OK").performClick()
        assertEquals("beta", result)
        // Clicking the positive button also dismisses the dialog.
        assertFalse(view.showDialog)
    }

    @Test
    fun filterPassesTheCheckedCountryCodes() {
        show(LocalDialogData(type = LocalDialogType.FILTER, title = "Countries", positiveText = "Apply", selected = setOf("US"),
            options = listOf(DialogFilterByCcData("US", text = "United States"), DialogFilterByCcData("DE", text = "Germany")),
            onPositiveFilterClick = { result = it }))
        // DE starts unchecked and US checked, so these two clicks turn DE on and US off, leaving
        // only DE.
        rule.onAllNodes(isToggleable())[1].performClick()
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onNodeWithText("Apply").performClick()
        assertEquals(setOf("DE"), result)
    }

    @Test
    fun numberInputKeepsDigitsUpToItsMaximum() {
        show(LocalDialogData(type = LocalDialogType.INPUT, title = "Port", positiveText = "Save", isForceNumber = true,
            isForceNumberMax = 65535, onPositiveClick = { result = it }))
        // Non-digits are dropped, so typing 4a43 keeps 443.
        input().performTextInput("4a43")
        input().assertTextEquals("443")
        input().performTextClearance()
        input().performTextInput("70000")
        // 70000 is above the 65535 maximum, so the input is refused and the field stays empty.
        input().assertTextEquals("")
        input().performTextInput("8080")
        rule.onNodeWithText("Save").performClick()
        assertEquals("8080", result)
    }

    @Test
    fun multilineInputKeepsAtMostItsMaximum() {
        show(LocalDialogData(type = LocalDialogType.MULTI, title = "Note", positiveText = "Save", inputMax = 5,
            onPositiveClick = { result = it }))
        // Eight letters with inputMax 5 leave abcde.
        input().performTextInput("abcdefgh")
        rule.onNodeWithText("Save").performClick()
        assertEquals("abcde", result)
    }

    @Test
    fun sharePassesTheNineValuesInOrder() {
        show(LocalDialogData(type = LocalDialogType.SHARE, title = "Share", positiveText = "Send", shareProtocol = "vless",
            sharePort = "443", shareUser = "u", sharePass = "p", shareMethod = "m", sharePrivateKey = "sk",
            sharePublicKey = "pbv", shareUUID = "id", shareShortIds = "s", shareSni = "sni.example",
            onPositiveShareClick = { a, b, c, d, e, f, g, h, i -> result = listOf(a, b, c, d, e, f, g, h, i) }))
        rule.onNodeWithText("vless").assertExists()
        // Each of the nine share values gets its own editable field, filled from the data.
        rule.onAllNodes(hasSetTextAction()).assertCountEquals(9)
        rule.onNodeWithText("Send").performClick()
        // The callback receives the values in order from port to SNI; the protocol is shown as
        // text but is not passed.
        assertEquals(listOf("443", "u", "p", "m", "sk", "pbv", "id", "s", "sni.example"), result)
    }

    @Test
    fun selectPassesThePickedItem() {
        show(LocalDialogData(type = LocalDialogType.SELECT, title = "Servers", negativeText = "Close",
            items = listOf(DialogSelectData("one"), DialogSelectData("two")), onItemClick = { result = it }))
        rule.onNodeWithText("two").performClick()
        // The picked item itself is passed, and it is compared here by equality.
        assertEquals(DialogSelectData("two"), result)
    }

    @Test
    fun toastClosesItselfAfterItsDuration() {
        // With auto advance off, the clock moves only when the test moves it, so the toast can be
        // checked at fixed times.
        rule.mainClock.autoAdvance = false
        val view = trigger(LocalDialogData(type = LocalDialogType.TOAST, message = "Saved", duration = 1000, onDismiss = { result = "gone" }))
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("Saved").assertExists()
        assertEquals(null, result)
        // At 1500 ms in total the 1000 ms duration has passed, so the dialog is closed and
        // onDismiss has run.
        rule.mainClock.advanceTimeBy(1000)
        assertFalse(view.showDialog)
        assertEquals("gone", result)
    }

    @Test
    fun backClosesADialogUnlessItIsForced() {
        for (forced in listOf(true, false)) {
            val view = show(LocalDialogData(type = LocalDialogType.INPUT, title = "Forced $forced", negativeText = "No",
                isForceDialog = forced, onNegativeClick = { result = forced }))
            // Back is pressed on the platform dialog that hosts the Compose dialog.
            rule.runOnUiThread { ShadowDialog.getLatestDialog().onBackPressed() }
            rule.waitForIdle()
            // A forced dialog stays up, while an unforced one closes.
            assertEquals(forced, view.showDialog)
        }
        // Only the last write is visible here: false shows that the unforced dialog's back press
        // ran onNegativeClick.
        assertEquals(false, result)
    }
}
