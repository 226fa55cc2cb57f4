// Stand-in for the app's backend at https://app.info.backend.example/, which can't be had here.
// A small HTTPS server on 127.0.0.1 that keeps its sites and accounts in memory and answers the three
// pages the app posts to, with a certificate for that host made by the JDK's keytool. The JVM's
// https.proxyHost / https.proxyPort, set by useAsProxy(), send the app's fixed host to it through a
// CONNECT tunnel, and the JVM's HTTPS connections trust that certificate.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.nio.file.Files
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlin.concurrent.thread

// sites: web id -> that site's currency id
class Backend(private val sites: Map<String, String>) {

    class Account(val webId: String, val useracc: String, val password: String, val tel: String, val userId: Int)

    val accounts = CopyOnWriteArrayList<Account>()
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val tunnel = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    init {
        server.createContext("/") { exchange ->
            val fields = exchange.requestBody.readBytes().decodeToString().split("&").filter { it.isNotEmpty() }
                .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val answer = when (exchange.requestURI.query) {
                "page=get_bankacc_submitter" -> currency(fields)
                "page=signup_submitter" -> signup(fields)
                "page=login_submitter" -> login(fields)
                else -> null
            }
            val body = Gson().toJson(answer).toByteArray()
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.httpsConfigurator = HttpsConfigurator(tls)
        server.start()
        thread(isDaemon = true) {
            while (true) {
                val client = runCatching { tunnel.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { runCatching { relay(client) }; client.close() }
            }
        }
    }

    // answers the proxy's CONNECT, then passes the bytes both ways between the app and the HTTPS server
    private fun relay(client: Socket) {
        val input = client.getInputStream()
        var head = ""
        while (!head.endsWith("\r\n\r\n"))
            head += input.read().takeIf { it >= 0 }?.toChar() ?: return
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
        Socket(InetAddress.getLoopbackAddress(), server.address.port).use { https ->
            thread(isDaemon = true) { runCatching { input.copyTo(https.getOutputStream()) } }
            https.getInputStream().copyTo(client.getOutputStream())
        }
    }

    fun useAsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", tunnel.localPort.toString())
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
    }

    fun stop() {
        tunnel.close()
        server.stop(0)
    }

    companion object {
        private const val HOST = "app.info.backend.example"
        private val PASSWORD = UUID.randomUUID().toString()

        // one key and self-signed certificate for HOST a run, serving on the server side and trusted on the app's
        private val tls: SSLContext by lazy {
            val file = File(Files.createTempDirectory("backend").toFile(), "backend.p12")
            val keytool = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair",
                "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=$HOST",
                "-ext", "SAN=dns:$HOST", "-storetype", "PKCS12", "-keystore", file.path, "-storepass", PASSWORD)
                .inheritIO().start()
            check(keytool.waitFor() == 0) { "keytool failed" }
            val store = KeyStore.getInstance(file, PASSWORD.toCharArray())
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, PASSWORD.toCharArray()) }
            val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
            SSLContext.getInstance("TLS").apply { init(keys.keyManagers, trust.trustManagers, null) }
        }
    }

    private fun currency(f: Map<String, String>): Map<String, Any> {
        val currency = sites[f["web_id"]] ?: return mapOf("code" to "0", "data" to emptyList<Any>())
        return mapOf("code" to "1", "data" to listOf(mapOf("currency" to currency)))
    }

    @Synchronized
    private fun signup(f: Map<String, String>): Map<String, String> {
        val webId = f["web_id"].orEmpty()
        val useracc = f["useracc"].orEmpty()
        val tel = f["tel"].orEmpty()
        val site = accounts.filter { it.webId == webId }
        val msg = when {
            !useracc.matches(Regex("[A-Za-z0-9]+")) -> "-1"
            site.any { it.useracc == useracc } -> "-4"
            !tel.matches(Regex("[0-9]+")) -> "-12"
            site.any { it.tel == tel } -> "-6"
            else -> {
                accounts.add(Account(webId, useracc, f["password"].orEmpty(), tel, accounts.size + 1))
                ""
            }
        }
        return mapOf("code" to if (msg.isEmpty()) "1" else "0", "msg" to msg)
    }

    private fun login(f: Map<String, String>): Map<String, Any> {
        val account = accounts.find { it.webId == f["web_id"] && it.useracc == f["username"] && it.password == f["password"] }
            ?: return mapOf("code" to "0", "msg" to "-2")
        val data = mapOf("useracc" to account.useracc, "password" to account.password,
            "session_id" to UUID.randomUUID().toString(), "user_id" to account.userId.toString())
        return mapOf("code" to "1", "msg" to "", "data" to data)
    }
}
