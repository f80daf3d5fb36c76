package standin

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.security.MessageDigest
import java.util.Base64
import java.util.Properties
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the app's sign-in and control servers (vpn-portal.example, vpnprovider.example, vpnapp.example,
 * vpn-dashboard.example), which can't be had here: a small HTTP server on 127.0.0.1 answering from
 * stubs/standin/users.txt and stubs/standin/answers.properties, and a URL handler that sends the app's https
 * requests to the address in the system property gpvpn.server, over plain HTTP with their Host header.
 */
object StandInServer {
    const val SETTING = "gpvpn.server"
    private const val DIR = "stubs/standin"

    // Session token -> the time its credit ends
    private val sessions = ConcurrentHashMap<String, Long>()

    /** Starts the server and the URL handler once per JVM and points the app at the server. */
    fun up(): String = synchronized(URL::class.java) {
        System.getProperty("standin.address")?.let { System.setProperty(SETTING, it); return it }
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true")
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val body = answer(exchange.requestHeaders.getFirst("Host"), exchange.requestURI).toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val https = object : URLStreamHandler() {
            override fun openConnection(u: URL): URLConnection =
                URL("http://" + System.getProperty(SETTING) + u.file).openConnection().apply { setRequestProperty("Host", u.authority) }
        }
        URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") https else null }
        val address = "127.0.0.1:" + server.address.port
        System.setProperty("standin.address", address)
        System.setProperty(SETTING, address)
        address
    }

    private fun setting(key: String): String {
        val answers = Properties().apply { File(DIR, "answers.properties").reader().use { load(it) } }
        return System.getProperty("standin.$key") ?: answers.getProperty(key, "")
    }

    private fun answer(host: String, uri: URI): String = when (uri.path.substringAfterLast('/')) {
        "vpnrequestmobile.php" -> setting(if (host.startsWith("vpnapp.")) "setup" else "check")
        "login.php" -> login(fields(uri))
        "account.php" -> sessions[fields(uri)["session"]]?.let { ((it - System.currentTimeMillis()) / 1000).coerceAtLeast(0).toString() } ?: "FALSE"
        else -> "OK"
    }

    // The app's request encoding: AES/ECB keyed with the MD5 digest of its (empty) key, Base64, fields joined by &
    private fun fields(uri: URI): Map<String, String> {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(MessageDigest.getInstance("MD5").digest(ByteArray(0)), "AES"))
        val message = String(cipher.doFinal(Base64.getDecoder().decode(uri.query.removePrefix("message="))))
        return message.split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
    }

    private fun login(request: Map<String, String>): String {
        val user = File(DIR, "users.txt").readLines().filter { !it.startsWith("#") }.map { it.split(" ") }
            .firstOrNull { it[0] == request["username"] && it[1] == request["password"] } ?: return "FALSE"
        if (user[2] == "blocked") return "BLOCK"
        val token = UUID.randomUUID().toString()
        sessions[token] = System.currentTimeMillis() + setting("account").toLong() * 1000
        return token
    }
}
