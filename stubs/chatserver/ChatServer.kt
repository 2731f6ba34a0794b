// Stand-in for the chat SDK's server, which can't be had here: an HTTP server on 127.0.0.1 at a
// free port that keeps in memory what the app sends and answers the SDK's REST calls from it. What
// an operator does there is done through its own calls (addDepartment, setDepartmentOnline, ...).
package chatserver

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class ChatServer(val screenName: String, val appId: String) {
    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = mutableListOf<Route>()

    /** The brand's departments in the order they were added, with their presence. */
    private val departments = LinkedHashMap<String, Department>()

    private class Department(val id: String, val name: String, var online: Boolean)

    private class Route(val method: String, val path: Regex, val handle: (Request) -> JsonElement)

    class Request(val exchange: HttpExchange, val groups: List<String>) {
        val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    }

    /** An answer with an HTTP status and the server's error body. */
    class Failure(val status: Int, val code: Int, message: String) : Exception(message)

    val baseUrl: String
        get() = "http://127.0.0.1:${http.address.port}/"

    init {
        route("GET", "visitor/v2/([^/]+)/apps/([^/]+)/presence") { request ->
            account(request)
            JsonObject().apply {
                if ("chat" in request.query["components"].orEmpty().split(',')) add("chat", presence())
            }
        }
        http.createContext("/") { exchange -> answer(exchange) }
    }

    fun start(): ChatServer = apply { http.start() }

    fun stop() = http.stop(0)

    @Synchronized
    fun addDepartment(id: String, name: String, online: Boolean) {
        departments[id] = Department(id, name, online)
    }

    /** An operator of the department goes online or offline. */
    @Synchronized
    fun setDepartmentOnline(id: String, online: Boolean) {
        departments.getValue(id).online = online
    }

    private fun presence() = JsonObject().apply {
        addProperty("status", if (departments.values.any { it.online }) "online" else "offline")
        add("departments", gson.toJsonTree(departments.values.map {
            mapOf("id" to it.id, "name" to it.name, "display_name" to it.name, "online" to it.online, "engaged" to false, "operators" to emptyList<String>())
        }))
    }

    /** Checks that the path names this server's account. */
    private fun account(request: Request) {
        if (request.groups[0] != screenName || request.groups[1] != appId) throw Failure(404, 1004, "No such app")
    }

    private fun route(method: String, path: String, handle: (Request) -> JsonElement) {
        routes += Route(method, Regex("/$path"), handle)
    }

    private fun answer(exchange: HttpExchange) {
        val (status, body) = try {
            val path = exchange.requestURI.path
            val route = routes.firstOrNull { it.method == exchange.requestMethod && it.path.matches(path) }
                ?: throw Failure(404, 404, "Not found: ${exchange.requestMethod} $path")
            val groups = route.path.matchEntire(path)!!.groupValues.drop(1)
            val data = synchronized(this) { route.handle(Request(exchange, groups)) }
            200 to JsonObject().apply { add("data", data) }
        } catch (failure: Failure) {
            failure.status to JsonObject().apply {
                add("error", JsonObject().apply {
                    addProperty("code", failure.code)
                    addProperty("message", failure.message)
                })
            }
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
