// Stand-in for the app's backend at http://app.info.backend.example/, which can't be had here.
// A small HTTP server on 127.0.0.1 that keeps its sites and accounts in memory and answers the three
// pages the app posts to. The JVM's http.proxyHost / http.proxyPort, set by useAsProxy(), send the
// app's fixed host to it.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

// sites: web id -> that site's currency id
class Backend(private val sites: Map<String, String>) {

    class Account(val webId: String, val useracc: String, val password: String, val tel: String, val userId: Int)

    val accounts = CopyOnWriteArrayList<Account>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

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
        server.start()
    }

    fun useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
    }

    fun stop() = server.stop(0)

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
