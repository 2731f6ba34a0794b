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

    /** A visitor connected for messaging. */
    class Visitor(val wmsId: String, val sessionId: String, val cvuid: String?)

    /** A conversation as the server keeps it; its question is its first message. */
    class Conversation(
        val id: String,
        val chatId: String,
        val acknowledgementKey: String?,
        val visitor: Visitor?,
        val departmentId: String?,
        val question: String?,
        var state: Int,
        val startTime: Long
    ) {
        val messages = mutableListOf(question)
        var joins = 0
        var leaveMessage: JsonObject? = null
    }

    private val visitors = LinkedHashMap<String, Visitor>()
    private val conversations = LinkedHashMap<String, Conversation>()
    private val debugLogs = mutableListOf<String>()

    private class Route(val method: String, val path: Regex, val handle: (Request) -> JsonElement)

    class Request(val exchange: HttpExchange, val groups: List<String>) {
        private val json by lazy { Gson().fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject() }

        fun body(): JsonObject = json

        val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    }

    /** An answer with an HTTP status and the server's error body. */
    class Failure(val status: Int, val code: Int, message: String) : Exception(message)

    private fun JsonObject.string(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString

    val baseUrl: String
        get() = "http://127.0.0.1:${http.address.port}/"

    init {
        route("GET", "visitor/v2/([^/]+)/apps/([^/]+)/presence") { request ->
            account(request)
            JsonObject().apply {
                if ("chat" in request.query["components"].orEmpty().split(',')) add("chat", presence())
            }
        }
        route("POST", "visitor/v2/([^/]+)/apps/([^/]+)/wms") { request ->
            account(request)
            val number = visitors.size + 1
            val visitor = Visitor("w$number", "s$number", request.body()["cvuid"]?.takeUnless { it.isJsonNull }?.asString)
            visitors[visitor.wmsId] = visitor
            JsonObject().apply {
                addProperty("visitor_wms_id", visitor.wmsId)
                addProperty("sid", visitor.sessionId)
                addProperty("server_time", System.currentTimeMillis())
            }
        }
        route("POST", "visitor/v2/([^/]+)/apps/([^/]+)/conversations") { request ->
            account(request)
            val body = request.body()
            val visitor = visitors[body.string("visitor_wms_id")] ?: throw Failure(400, 1201, "Unknown visitor")
            val number = conversations.size + 1
            val conversation = Conversation(
                "c$number", "chat$number", body.string("acknowledgement_key"), visitor,
                body.string("department_id"), body.string("question"), WAITING, System.currentTimeMillis()
            )
            conversations[conversation.id] = conversation
            conversation.toJson()
        }
        route("POST", "visitor/v2/([^/]+)/conversations/([^/]+)/join") { request ->
            if (request.groups[0] != screenName) throw Failure(404, 1004, "No such app")
            val conversation = conversations[request.groups[1]] ?: throw Failure(404, 1202, "No such conversation")
            if (visitors[request.body().string("visitor_wms_id")]?.sessionId != request.body().string("sid")) {
                throw Failure(401, 1203, "Unknown session")
            }
            conversation.joins++
            conversation.toJson()
        }
        route("POST", "visitor/v2/([^/]+)/conversations/leave_message") { request ->
            if (request.groups[0] != screenName) throw Failure(404, 1004, "No such app")
            val body = request.body()
            val visitor = visitors[body.string("visitor_wms_id")] ?: throw Failure(400, 1201, "Unknown visitor")
            val misc = body.string("misc_data")?.let { gson.fromJson(it, JsonObject::class.java) }
            val conversation = body.string("id")?.let { conversations[it] } ?: Conversation(
                "c${conversations.size + 1}", "chat${conversations.size + 1}", misc?.string("acknowledgement_key"), visitor,
                misc?.string("department_id"), misc?.string("question"), MISSED, System.currentTimeMillis()
            ).also { conversations[it.id] = it }
            conversation.state = MISSED
            conversation.leaveMessage = body
            conversation.toJson()
        }
        route("POST", "([^/]+)/logdebuginfo.ls") { request ->
            debugLogs += request.exchange.requestBody.reader().readText()
            JsonObject()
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

    /** The conversations that the app started or left, in order. */
    @Synchronized
    fun conversations(): List<Conversation> = conversations.values.toList()

    private fun Conversation.toJson() = JsonObject().apply {
        addProperty("id", id)
        addProperty("chat_id", chatId)
        addProperty("wms_chat_id", chatId)
        addProperty("acknowledgement_key", acknowledgementKey)
        addProperty("type", "chat")
        addProperty("question", question)
        departmentId?.let { id ->
            add("department", JsonObject().apply {
                addProperty("id", id)
                addProperty("name", departments[id]?.name)
            })
        }
        add("chat_status", JsonObject().apply { addProperty("state", state) })
        addProperty("start_time", startTime.toString())
        addProperty("last_modified_time", System.currentTimeMillis())
    }

    private fun presence() = JsonObject().apply {
        addProperty("status", if (departments.values.any { it.online }) "online" else "offline")
        add("departments", gson.toJsonTree(departments.values.map {
            mapOf("id" to it.id, "name" to it.name, "display_name" to it.name, "online" to it.online, "engaged" to false, "operators" to emptyList<String>())
        }))
    }

    /** A question of a pre-chat form: inputType is its input card's type (visitor_name, ...). */
    class FormQuestion(
        val id: String,
        val text: String,
        val fieldName: String? = null,
        val inputType: String? = null,
        val skippable: Boolean = false
    )

    private class Form(val type: String, val questions: List<FormQuestion>)

    /** The brand's pre-chat forms by app status (online, offline, call_online, call_offline). */
    private val forms = HashMap<String, Form>()

    /** Each visitor's form context by avuid: the index of the question that it is at. */
    private val formContexts = HashMap<String, Int>()

    init {
        route("GET", "visitor/v2/([^/]+)/apps/([^/]+)/forms/prechat") { request ->
            account(request)
            form(request.query)
        }
    }

    /** Sets the brand's pre-chat form for an app status; type is conversation or traditional. */
    @Synchronized
    fun setForm(appStatus: String, type: String, vararg questions: FormQuestion) {
        forms[appStatus] = Form(type, questions.toList())
    }

    /**
     * The form for the requested app status, empty when none is set. clear_context drops the
     * visitor's form context; a visitor question starts one at the first question.
     */
    private fun form(query: Map<String, String>): JsonObject {
        val appStatus = query["app_status"] ?: throw Failure(400, 400, "app_status is required")
        val form = forms[appStatus]
        val visitor = query["avuid"].orEmpty()
        if (query["clear_context"] == "true") formContexts.remove(visitor)
        if (!query["visitor_question"].isNullOrEmpty()) formContexts.putIfAbsent(visitor, 0)
        val questions = form?.questions.orEmpty()
        return JsonObject().apply {
            addProperty("id", appStatus)
            addProperty("type", form?.type)
            add("messages", gson.toJsonTree(questions.map { it.toJson() }))
            addProperty("current_message_id", formContexts[visitor]?.let { questions.getOrNull(it)?.id })
        }
    }

    private fun FormQuestion.toJson() = JsonObject().apply {
        addProperty("id", id)
        addProperty("message", text)
        add("meta", JsonObject().apply {
            addProperty("field_name", fieldName)
            addProperty("skippable", skippable)
            inputType?.let { add("input_card", JsonObject().apply { addProperty("type", it) }) }
        })
    }

    // Triggers: the brand's trigger rules (set through addTriggerRule, removeTriggerRule and
    // setTrackingEnabled) and the triggers that the app initiated, with their acknowledgement.

    /** A trigger rule: the event that sets it off (with a custom action's name), its bot and its delay in ms. */
    class TriggerRule(val id: String, val event: String, val actionName: String?, val botId: String, val delay: Long)

    /**
     * A trigger as the app initiated it (or the visitor tracking, when [vts]), with the app's
     * payload, the response prepared for the visitor and the visitor's encrypted details.
     */
    class TriggerInitiation(
        val id: String,
        val rule: TriggerRule,
        val processId: String?,
        val payload: JsonObject?,
        val vts: Boolean,
        val responseId: String,
        val encryptedObject: String?
    ) {
        /** The app's acknowledgement of the response; null until it comes. */
        var acknowledgement: JsonObject? = null
    }

    private val triggerRules = LinkedHashMap<String, TriggerRule>()
    private var trackingEnabled = false
    /** By response id. */
    private val triggerInitiations = LinkedHashMap<String, TriggerInitiation>()

    init {
        route("GET", "visitor/v2/([^/]+)/apps/([^/]+)/triggers") { request ->
            account(request)
            JsonObject().apply {
                addProperty("tracking_enabled", trackingEnabled)
                add("rules", gson.toJsonTree(triggerRules.values.map { it.toJson() }))
            }
        }
        route("POST", "visitor/v2/([^/]+)/triggers/([^/]+)/processes/([^/]+)") { request ->
            val body = request.body()
            if (request.groups[0] != screenName || body.string("account_id") != appId) throw Failure(404, 1004, "No such app")
            val rule = triggerRule(request.groups[1])
            if (body.string("event_id") != rule.event) throw Failure(400, 1302, "The rule is not for this event")
            checkTriggerSession(body)
            // An earlier response of the same visitor keeps its encrypted details.
            val earlier = body.string("response_id")?.let { triggerInitiations[it] }
                ?.takeIf { it.payload?.string("visitor_id") == body.string("visitor_id") }
            val encrypted = earlier?.encryptedObject ?: java.util.Base64.getEncoder().encodeToString(JsonObject().apply {
                listOf("visitor_id", "email", "phone").forEach { addProperty(it, body.string(it)) }
            }.toString().toByteArray())
            initiateTrigger(rule, request.groups[2], body, false, encrypted).toJson()
        }
        route("POST", "visitor/v2/([^/]+)/apps/([^/]+)/triggers/([^/]+)/vts") { request ->
            account(request)
            if (!trackingEnabled) throw Failure(400, 1303, "Visitor tracking is disabled")
            initiateTrigger(triggerRule(request.groups[2]), null, null, true, null).toJson()
        }
        route("PUT", "visitor/v2/([^/]+)/triggers/([^/]+)/responses/([^/]+)") { request ->
            if (request.groups[0] != screenName) throw Failure(404, 1004, "No such app")
            val initiation = triggerInitiations[request.groups[2]]?.takeIf { it.rule.id == request.groups[1] }
                ?: throw Failure(404, 1304, "No such trigger response")
            checkTriggerSession(request.body())
            initiation.acknowledgement = request.body()
            initiation.toJson()
        }
    }

    /** A rule that the brand's visitors' actions set off; a rule of the same id is replaced. */
    @Synchronized
    fun addTriggerRule(id: String, event: String, botId: String, actionName: String? = null, delay: Long = 0L) {
        triggerRules[id] = TriggerRule(id, event, actionName, botId, delay)
    }

    @Synchronized
    fun removeTriggerRule(id: String) {
        triggerRules.remove(id)
    }

    /** Whether the visitor tracking runs the brand's triggers (intelligent triggers). */
    @Synchronized
    fun setTrackingEnabled(enabled: Boolean) {
        trackingEnabled = enabled
    }

    /** The triggers that the app initiated, in order. */
    @Synchronized
    fun triggerInitiations(): List<TriggerInitiation> = triggerInitiations.values.toList()

    private fun triggerRule(id: String) = triggerRules[id] ?: throw Failure(404, 1301, "No such trigger rule")

    private fun checkTriggerSession(body: JsonObject) {
        if (visitors[body.string("channel_id")]?.sessionId != body.string("visitor_session_id")) {
            throw Failure(401, 1203, "Unknown session")
        }
    }

    private fun initiateTrigger(rule: TriggerRule, processId: String?, payload: JsonObject?, vts: Boolean, encrypted: String?): TriggerInitiation {
        val number = triggerInitiations.size + 1
        return TriggerInitiation("t$number", rule, processId, payload, vts, "tr$number", encrypted)
            .also { triggerInitiations[it.responseId] = it }
    }

    private fun TriggerRule.toJson() = JsonObject().apply {
        addProperty("id", id)
        addProperty("event", event)
        addProperty("action_name", actionName)
        add("bot", JsonObject().apply { addProperty("id", botId) })
        addProperty("delay", delay)
    }

    private fun TriggerInitiation.toJson() = JsonObject().apply {
        addProperty("id", id)
        addProperty("rule_id", rule.id)
        addProperty("process_id", processId)
        addProperty("response_id", responseId)
        add("bot", JsonObject().apply { addProperty("id", rule.botId) })
        addProperty("encrypted_object", encryptedObject)
        addProperty("acknowledged", acknowledgement != null)
    }

    /** Checks that the path names this server's account. */
    companion object {
        /** Conversation states as the server answers them. */
        const val WAITING = 1
        const val MISSED = 3
    }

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
