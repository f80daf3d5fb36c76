/*
 * Helpers for hashing, request encoding, latency measurement and latency colours.
 */
package com.sydetia.gpvpn

import java.net.InetSocketAddress
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object Utils {
    // Lowercase hex of the MD5 digest
    fun MD5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * True only for exactly 32 hex digits in either case, which is the length of an MD5 string.
     */
    fun isValidMD5(s: String): Boolean = s.matches(Regex("[0-9a-fA-F]{32}"))

    // The request encoding of the servers: AES/ECB/PKCS5 keyed with the MD5 digest of key, Base64 on one line
    fun encrypt(message: String, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        // The 16-byte MD5 digest is used directly as an AES-128 key.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.toByteArray()), "AES"))
        return Base64.getEncoder().encodeToString(cipher.doFinal(message.toByteArray()))
    }

    // Milliseconds a TCP connect to ip:port takes; the timeout when it fails
    fun pingIPAddress(ip: String, port: String): String {
        val start = System.currentTimeMillis()
        return try {
            // use closes the socket; a connect that takes longer than 2000 ms fails and reports
            // "2000", as does a port that is not a number.
            Socket().use { it.connect(InetSocketAddress(ip, port.toInt()), 2000) }
            (System.currentTimeMillis() - start).toString()
        } catch (e: Exception) {
            "2000"
        }
    }

    /**
     * Thresholds are in milliseconds: 150 gives the first colour, 300 the second, and 500 or more
     * the third.
     */
    fun htmlColor(ms: Int): String = if (ms < 200) "#4CAF50" else if (ms < 500) "#FF9800" else "#F44336"
}
