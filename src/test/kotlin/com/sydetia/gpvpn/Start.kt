/*
 * Runs one activity and prints its screen to standard output instead of asserting anything. The
 * activity is looked up by name and its views are walked depth first. If a Compose view turns up,
 * the Compose tree is printed once at start and again after 3000 ms on the compose clock.
 */
package com.sydetia.gpvpn

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.squareup.picasso.PicassoProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Not a test (surefire's default patterns skip it): starts a launcher activity under Robolectric with the
 *  stand-in server up and prints what its screen shows. mvn -q test -Dtest=Start [-Dactivity=ActivityMain] */
@RunWith(RobolectricTestRunner::class)
class Start {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        println("stand-in server: " + standin.StandInServer.up())
        // Robolectric starts no content provider by itself; the app's manifest declares Picasso's
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val name = System.getProperty("activity", "LoginActivity")
        // The name is resolved within the app's package, and asSubclass rejects a class that is
        // not an Activity.
        val activity = Robolectric.buildActivity(Class.forName("com.sydetia.gpvpn.$name").asSubclass(Activity::class.java)).setup().get()
        var composed = false
        fun walk(v: View) {
            if (v is AbstractComposeView) composed = true
            // Only shown TextViews are printed, with their resource name when they have a positive
            // id.
            if (v is TextView && v.isShown) println("${v.javaClass.simpleName} ${if (v.id > 0) v.resources.getResourceEntryName(v.id) else ""}: ${v.text}")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        // onRoot needs a Compose hierarchy to find, so the tree is printed only when walk found
        // one.
        if (composed) {
            println(compose.onRoot().printToString())
            compose.mainClock.advanceTimeBy(3000)
            println("3 s later:\n" + compose.onRoot().printToString())
        }
    }
}
