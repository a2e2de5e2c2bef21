// Stand-in for the API server at ApiUrls' test address, which can't be had. It listens on 127.0.0.1
// port 80 (the JVM reaches it through stubs/hosts, given as -Djdk.net.hosts.file), issues and refreshes
// virtual-user tokens, and keeps the reports it accepts where a run can read them. Tests and the
// example start it; the SDK does not ship it.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object ApiServer {
    data class Session(val vuid: String, val suid: String, val token: String)
    data class Report(val path: String, val vuid: String, val fields: Map<String, String>)

    /** The live sessions by token. */
    val sessions: MutableMap<String, Session> = ConcurrentHashMap()
    /** The last part of each request's path, in the order they came. */
    val requests = CopyOnWriteArrayList<String>()
    /** The accepted game-trial and browse-mission reports. */
    val reports = CopyOnWriteArrayList<Report>()
    private val gson = Gson()
    private var server: HttpServer? = null

    @Synchronized
    fun start() {
        if (server == null) server = HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
    }

    private fun handle(exchange: HttpExchange) {
        val name = exchange.requestURI.path.substringAfterLast('/')
        val body = exchange.requestBody.reader().use { JsonParser.parseReader(it) }
            .takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val session = sessions[exchange.requestHeaders.getFirst("access-token").orEmpty()]
        requests += name
        val answer = when (name) {
            "federatedLogin" -> {
                val appId = body.text("appId")
                if (appId.isEmpty()) refuse("appId is required")
                else issue(UUID.nameUUIDFromBytes("$appId/${body.text("uid")}".toByteArray()).toString(),
                    UUID.randomUUID().toString())
            }
            "refreshVuidToken" -> session?.let {
                sessions.remove(it.token)
                issue(it.vuid, it.suid)
            } ?: refuse("unknown token")
            "loginOut" -> {
                session?.let { sessions.remove(it.token) }
                mapOf("code" to 0)
            }
            "gameTrying", "actionFinished" -> session?.let {
                reports += Report(name, it.vuid, body.entrySet().associate { (key, value) -> key to value.asString })
                mapOf("code" to 0)
            } ?: refuse("unknown token")
            else -> mapOf("code" to 404, "msg" to "no such path")
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    private fun refuse(msg: String) = mapOf("code" to 401, "msg" to msg)

    private fun issue(vuid: String, suid: String): Map<String, Any> {
        val session = Session(vuid, suid, UUID.randomUUID().toString())
        sessions[session.token] = session
        return mapOf("code" to 0, "data" to session)
    }
}
