/*
 * Talks to the sign-in server over HTTPS. portalRequest builds one message from the package name,
 * device model, hashed UUID and the caller's fields. It encrypts that message with Utils.encrypt
 * and sends it as a URL-encoded query value, and the page's body is the answer. Its failures are
 * thrown to callers, which handle them in their own way.
 */
package com.sydetia.gpvpn

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

// Sends fields to a page of the sign-in server in the app's request form and returns its answer
fun portalRequest(page: String, prefs: SharedPreferences, fields: String): String {
    val message = "packagename=" + "com.sydetia.gpvpn" + "&mobilename=" + Build.MANUFACTURER + " " + Build.MODEL +
        "&androidid=" + Utils.MD5(prefs.getString("UUID", "").toString()) + fields
    // URL-encoding is needed because Base64 output can hold "+", "/" and "=". readText blocks, so
    // this has to run off the main thread.
    return URL("https://vpn-portal.example/repository/$page?message=" + URLEncoder.encode(Utils.encrypt(message, ""), "UTF-8")).readText()
}

// Whether the sign-in server answers at all
fun isNetworkHost(context: Context): Boolean = try {
    val connection = URL("https://vpn-portal.example/repository/").openConnection() as HttpURLConnection
    connection.connectTimeout = 5000
    connection.responseCode > 0
} catch (e: Exception) {
    false
}

// A session token for a good account, "FALSE" or "BLOCK" as the server answers; "FALSE" on any error
fun performLogin(prefs: SharedPreferences, user: String, pass: String): String = try {
    portalRequest("login.php", prefs, "&username=$user&password=$pass&note=VPNLOGIN")
} catch (e: Exception) {
    "FALSE"
}
