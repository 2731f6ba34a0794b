// Stand-in for the chat SDK's server, which can't be had here: an HTTP server on 127.0.0.1 at a
// free port (or the one given) that keeps in memory what the app sends and answers the SDK's REST
// calls from it. What an operator does there is done through its own calls (addDepartment,
// setDepartmentOnline, ...).
package chatserver

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class ChatServer(val screenName: String, val appId: String, port: Int = 0) {
    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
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
        /** Its messages in the order they came; the question, the visitor's, is the first. */
        val messages = mutableListOf<ServerMessage>().apply {
            if (question != null) add(ServerMessage("${id}_1", 1, null, visitor?.wmsId, null, "question", question, startTime))
        }
        var joins = 0
        /** What the visitor was typing, as the app last sent it to the operator; null until it sends. */
        var typingText: String? = null
        var leaveMessage: JsonObject? = null
    }

    private val visitors = LinkedHashMap<String, Visitor>()
    private val conversations = LinkedHashMap<String, Conversation>()
    private val debugLogs = mutableListOf<String>()

    private class Route(val method: String, val path: Regex, val handle: (Request) -> JsonElement)

    class Request(val exchange: HttpExchange, val groups: List<String>) {
        private val json by lazy { Gson().fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject() }

        fun body(): JsonObject = json

        /** What the answer holds beside its data, such as more_data_available and sync_time. */
        val envelope = JsonObject()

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
                if ("call" in request.query["components"].orEmpty().split(',')) add("call", callPresence())
            }
        }
        route("GET", "visitor/v2/([^/]+)/apps/([^/]+)/channel") { request ->
            account(request)
            channel.deepCopy().apply {
                add("departments", presence()["departments"])
                add("call_departments", callPresence()["departments"])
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
            // A department that the start names instead of giving its id is found by its name.
            val departmentId = body.string("department_id") ?: departments.values.firstOrNull { it.name == body.string("department_name") }?.id
            // Missed at once when no operator of its department (or of any) is online.
            val online = departmentId?.let { departments[it]?.online } ?: departments.values.any { it.online }
            val conversation = Conversation(
                "c$number", "chat$number", body.string("acknowledgement_key"), visitor,
                departmentId, body.string("question"), if (online) WAITING else MISSED, System.currentTimeMillis()
            )
            linkTrigger(conversation, body)
            linkFormAnswers(conversation, body)
            conversations[conversation.id] = conversation
            visitorDetails[conversation.id] = VisitorDetails(body.string("name"), body.string("email"), body.string("phone"), body["visitor_info"]?.takeIf { it.isJsonObject }?.asJsonObject)
            if (body.string("type") == "audio") startCallConversation(conversation)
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
            linkFormAnswers(conversation, body)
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

    /** The brand's chat settings, as its channel answers them. */
    private val channel = JsonObject().apply {
        addProperty("enabled", true)
        addProperty("allow_multiple_live_chat", true)
        addProperty("hide_when_offline", false)
    }

    /** Sets one of the brand's chat settings, e.g. "enabled" or "allow_multiple_live_chat". */
    @Synchronized
    fun setChannelSetting(key: String, value: Boolean) = channel.addProperty(key, value)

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
        addProperty("reference_id", id)
        addProperty("acknowledgement_key", acknowledgementKey)
        addProperty("type", if (id in callConversations) "call" else "chat")
        mediaSessions.values.lastOrNull { it.conversation.id == id }?.let { add("media", it.toJson()) }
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

    /** The app status of the form that each visitor's form context runs, by avuid. */
    private val formContextStatuses = HashMap<String, String>()

    /** A visitor's answer to a form question; [autoPicked] when the app took it from what the visitor gave before. */
    class FormAnswer(val questionId: String, val text: String?, val autoPicked: Boolean)

    /** Each visitor's answers in its form context, by avuid. */
    private val formAnswers = HashMap<String, MutableList<FormAnswer>>()

    init {
        route("GET", "visitor/v2/([^/]+)/apps/([^/]+)/forms/prechat") { request ->
            account(request)
            form(request.query)
        }
        // The visitor answers the question that its form context is at; the context moves on to
        // the next one, and is completed after the last.
        route("POST", "visitor/v2/([^/]+)/apps/([^/]+)/forms/prechat/context/messages") { request ->
            account(request)
            val body = request.body()
            val visitor = body.string("avuid").orEmpty()
            val index = formContexts[visitor] ?: throw Failure(400, 1501, "No form context is running")
            val questions = forms[formContextStatuses[visitor]]?.questions.orEmpty()
            val question = questions.getOrNull(index) ?: throw Failure(400, 1502, "The form context is completed")
            val skipped = body.string("type") == "skip"
            val text = body.string("message")
            val suits = if (skipped) question.skippable else !text.isNullOrBlank() && (question.inputType != "visitor_email" || '@' in text)
            if (!suits) throw Failure(400, 1503, "The answer does not suit the question")
            formAnswers.getOrPut(visitor) { mutableListOf() } += FormAnswer(question.id, text.takeUnless { skipped }, body.get("auto_picked")?.asBoolean == true)
            formContexts[visitor] = index + 1
            JsonObject().apply {
                add("current_message", questions.getOrNull(index + 1)?.toJson())
                addProperty("completed", index + 1 >= questions.size)
            }
        }
    }

    /**
     * Sets the brand's pre-chat form for an app status; type is conversation or traditional. The
     * channel then names the form's type (form_type) and the components that have a form (chat
     * for online and offline, call for call_online and call_offline).
     */
    @Synchronized
    fun setForm(appStatus: String, type: String, vararg questions: FormQuestion) {
        forms[appStatus] = Form(type, questions.toList())
        channel.addProperty("form_type", type)
        channel.add("components", gson.toJsonTree(forms.keys.map { if (it.startsWith("call")) "call" else "chat" }.distinct()))
    }

    /** The answers that each conversation was started (or left) with, by conversation id. */
    private val conversationFormAnswers = HashMap<String, List<FormAnswer>>()

    /** The answers of the visitor's form context that the conversation was started or left with. */
    @Synchronized
    fun formAnswersOf(conversationId: String): List<FormAnswer> = conversationFormAnswers[conversationId].orEmpty()

    /** A conversation that the visitor (its avuid, empty when the app has none) starts or leaves takes its form context's answers; the context ends. */
    private fun linkFormAnswers(conversation: Conversation, body: JsonObject) {
        val visitor = body.string("avuid").orEmpty()
        formContexts.remove(visitor)
        formAnswers.remove(visitor)?.let { conversationFormAnswers[conversation.id] = it }
    }

    /**
     * The form for the requested app status, empty when none is set, with the question that the
     * visitor's form context is at (none while no context runs, or once it is completed).
     * clear_context starts the visitor's context afresh at the first question, its answers
     * dropped; a visitor question starts one there when none runs.
     */
    private fun form(query: Map<String, String>): JsonObject {
        val appStatus = query["app_status"] ?: throw Failure(400, 400, "app_status is required")
        val form = forms[appStatus]
        val visitor = query["avuid"].orEmpty()
        if (query["clear_context"] == "true") {
            formContexts[visitor] = 0
            formAnswers.remove(visitor)
        }
        if (!query["visitor_question"].isNullOrEmpty()) formContexts.putIfAbsent(visitor, 0)
        if (visitor in formContexts) formContextStatuses[visitor] = appStatus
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

    // Triggers: the brand's trigger rules (set through addTriggerRule and
    // setTrackingEnabled) and the triggers that the app initiated, with their acknowledgement. A
    // trigger's bot answers through botReply (pushed as the triggered chat), and a conversation that
    // the app starts with a trigger's data is kept as that trigger's (triggerOf).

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
        /** What the trigger's bot said to the visitor (botReply). */
        val botMessages = mutableListOf<ServerMessage>()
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

    /** By conversation id: the trigger that the app started the conversation from. */
    private val conversationTriggers = HashMap<String, TriggerInitiation>()

    /**
     * A conversation started with a trigger's data (trigger_params' trigger_id) comes from that
     * trigger, which must be acknowledged; the visitor's details that the server encrypted for it
     * must come back unchanged.
     */
    private fun linkTrigger(conversation: Conversation, body: JsonObject) {
        val triggerId = body.get("trigger_params")?.takeIf { it.isJsonObject }?.asJsonObject?.string("trigger_id") ?: return
        val initiation = triggerInitiations.values.firstOrNull { it.id == triggerId && it.acknowledgement != null }
            ?: throw Failure(400, 1305, "No such acknowledged trigger")
        if (initiation.encryptedObject != null && initiation.encryptedObject != body.string("encrypted_object")) {
            throw Failure(400, 1306, "The visitor's details do not match the trigger's")
        }
        conversationTriggers[conversation.id] = initiation
    }

    /** The trigger that the conversation was started from; null for none. */
    @Synchronized
    fun triggerOf(conversationId: String): TriggerInitiation? = conversationTriggers[conversationId]

    /**
     * The bot of the trigger that the app initiated under the process id (the app's acknowledgement
     * key), once the app acknowledged it, answers: its message is pushed to the visitor whose
     * messaging session initiated it, as the triggered chat (mtype 30) that names the process, the
     * rule, the response and the bot.
     */
    @Synchronized
    fun botReply(processId: String, text: String, botName: String) {
        val initiation = triggerInitiations.values.lastOrNull { it.processId == processId && it.acknowledgement != null }
            ?: throw IllegalArgumentException("No acknowledged trigger of process $processId")
        val visitorWmsId = initiation.payload?.string("channel_id") ?: throw IllegalArgumentException("No visitor for $processId")
        val message = ServerMessage("${initiation.id}_${initiation.botMessages.size + 1}", initiation.botMessages.size + 1L, null,
            initiation.rule.botId, botName, "text", text, System.currentTimeMillis())
        initiation.botMessages += message
        push(visitorWmsId, TRIGGERED_CHAT, JsonObject().apply {
            addProperty("acknowledgement_key", processId)
            addProperty("trigger_id", initiation.id)
            addProperty("rule_id", initiation.rule.id)
            addProperty("response_id", initiation.responseId)
            addProperty("bot_id", initiation.rule.botId)
            addProperty("bot_name", botName)
            addProperty("is_intelligent_trigger", initiation.vts)
            add("message", message.toJson())
        })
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

    // Calls: the media sessions (calls) of the conversations, each waiting for, or taken by, an
    // operator of its conversation's department who takes calls (setCallOperatorOnline, shown as the
    // brand's call presence). The visitor asks for one (POST visitor/v3/{screen_name}/media, or a
    // conversation started with the type "audio"); an operator invites the visitor to one, accepts,
    // rejects, connects and ends it (inviteCall, acceptCall, rejectCall, connectCall, endCall), each
    // pushed to the visitor (mtype 29: the media with its conversation's ids and the operation).
    // GET visitor/v3/{screen_name}/media/{id}/status answers a call's status, and
    // POST visitor/v2/{screen_name}/conversations/{id}/miss leaves a conversation as missed.

    /**
     * A call of a conversation: [status] is where it stands (initiated while it waits for an
     * operator, missed when none took it, invited, accepted, rejected, connected, ended).
     */
    class MediaSession(val id: String, val conversation: Conversation, var status: String, val initiatedBy: String, val createdTime: Long) {
        var operator: Operator? = null
        var pickupTime: Long? = null
        var connectedTime: Long? = null
        var endTime: Long? = null
        /** How many times the visitor asked for its status. */
        var statusChecks = 0
    }

    private val mediaSessions = LinkedHashMap<String, MediaSession>()

    /** By department id: whether an operator who takes calls is online. */
    private val callOperatorsOnline = HashMap<String, Boolean>()

    init {
        route("POST", "visitor/v3/([^/]+)/media") { request ->
            if (request.groups[0] != screenName) throw Failure(404, 1004, "No such app")
            val key = request.body().string("secret_key")
            val conversation = conversations.values.firstOrNull { it.id == key || it.chatId == key }
                ?: throw Failure(404, 1202, "No such conversation")
            startCall(conversation).toJson()
        }
        route("GET", "visitor/v3/([^/]+)/media/([^/]+)/status") { request ->
            if (request.groups[0] != screenName) throw Failure(404, 1004, "No such app")
            val session = mediaSessions[request.groups[1]] ?: throw Failure(404, 1801, "No such call")
            session.statusChecks++
            JsonObject().apply { addProperty("status", session.status) }
        }
        route("POST", "visitor/v2/([^/]+)/conversations/([^/]+)/miss") { request ->
            if (request.groups[0] != screenName) throw Failure(404, 1004, "No such app")
            val conversation = conversations[request.groups[1]] ?: throw Failure(404, 1202, "No such conversation")
            conversation.state = MISSED
            conversation.toJson()
        }
    }

    /** The conversations that are calls: started with the type "audio". */
    private val callConversations = HashSet<String>()

    /** A call conversation: the visitor's call waits in it, and it is missed with the call. */
    private fun startCallConversation(conversation: Conversation) {
        callConversations += conversation.id
        conversation.state = if (startCall(conversation).status == "missed") MISSED else WAITING
    }

    /** An operator of the department who takes calls goes online or offline. */
    @Synchronized
    fun setCallOperatorOnline(departmentId: String, online: Boolean) {
        callOperatorsOnline[departmentId] = online
    }

    /** Whether the brand records its audio calls (its visitors are asked to consent first). */
    @Synchronized
    fun setCallRecording(enabled: Boolean) {
        channel.addProperty("call_recording", enabled)
        channel.add("recording", JsonObject().apply { addProperty("type", if (enabled) "audio_call" else "do_not_record") })
    }

    /** The calls, in the order they were asked for or made. */
    @Synchronized
    fun mediaSessions(): List<MediaSession> = mediaSessions.values.toList()

    /** The brand's call presence, as its chat presence: each department with whether a call operator is online. */
    private fun callPresence() = JsonObject().apply {
        addProperty("status", if (departments.keys.any { callOperatorsOnline[it] == true }) "online" else "offline")
        add("departments", gson.toJsonTree(departments.values.map {
            mapOf("id" to it.id, "name" to it.name, "display_name" to it.name, "online" to (callOperatorsOnline[it.id] == true), "engaged" to false, "operators" to emptyList<String>())
        }))
    }

    /**
     * The visitor's call in the conversation: it waits for a call operator of the conversation's
     * department (of any, with none), and is missed at once when none is online.
     */
    private fun startCall(conversation: Conversation): MediaSession {
        val online = conversation.departmentId?.let { callOperatorsOnline[it] == true } ?: callOperatorsOnline.values.any { it }
        return MediaSession("m${mediaSessions.size + 1}", conversation, if (online) "initiated" else "missed", "visitor", System.currentTimeMillis())
            .also { mediaSessions[it.id] = it }
    }

    /** The operator calls the visitor in the conversation: a new call, pushed as an invite. */
    @Synchronized
    fun inviteCall(conversationId: String, operatorName: String, operatorId: String = "o1"): MediaSession {
        val conversation = operatorConversation(conversationId)
        val session = MediaSession("m${mediaSessions.size + 1}", conversation, "invited", "operator", System.currentTimeMillis())
        mediaSessions[session.id] = session
        session.operator = Operator(operatorId, operatorName, null)
        pushCall(session, "invited")
        return session
    }

    /** The operator takes the visitor's waiting call in the conversation. */
    @Synchronized
    fun acceptCall(conversationId: String, operatorName: String, operatorId: String = "o1") = operatorCall(conversationId, "accepted") {
        operator = Operator(operatorId, operatorName, null)
        pickupTime = System.currentTimeMillis()
    }

    /** The operator turns the visitor's call down; the conversation stays as it is until the visitor's app leaves it as missed. */
    @Synchronized
    fun rejectCall(conversationId: String) = operatorCall(conversationId, "rejected") {}

    /** The call's voices are connected. */
    @Synchronized
    fun connectCall(conversationId: String) = operatorCall(conversationId, "connected") { connectedTime = System.currentTimeMillis() }

    /** The operator hangs up: the call ended, or was missed when it never connected. */
    @Synchronized
    fun endCall(conversationId: String) = operatorCall(conversationId, "ended") {
        endTime = System.currentTimeMillis()
        if (connectedTime == null) status = "missed"
    }

    /** The conversation's latest call takes the operation (as its status, unless [change] sets another) and is pushed. */
    private fun operatorCall(conversationId: String, operation: String, change: MediaSession.() -> Unit): MediaSession {
        val session = mediaSessions.values.lastOrNull { it.conversation.id == conversationId }
            ?: throw IllegalArgumentException("No call in conversation $conversationId")
        session.status = operation
        session.change()
        pushCall(session, operation)
        return session
    }

    /** Pushes the call's operation to its visitor (mtype 29): the media with its conversation's ids. */
    private fun pushCall(session: MediaSession, operation: String) {
        push(session.conversation, 29, session.toJson().apply {
            addConversationIds(session.conversation)
            addProperty("operation", operation)
            remove("status")
        })
    }

    private fun MediaSession.toJson() = JsonObject().apply {
        addProperty("id", id)
        addProperty("conversation_id", conversation.id)
        addProperty("type", "audio")
        addProperty("status", status)
        addProperty("operation", if (status == "initiated") "queue" else status)
        addProperty("initiated_by", initiatedBy)
        addProperty("created_time", createdTime)
        pickupTime?.let { addProperty("pickup_time", it) }
        connectedTime?.let { addProperty("connected_time", it) }
        endTime?.let { addProperty("end_time", it) }
        operator?.let { operator ->
            add("operational_user", JsonObject().apply {
                addProperty("id", operator.id)
                addProperty("name", operator.name)
            })
        }
    }

    /** Checks that the path names this server's account. */
    companion object {
        /** Conversation states as the server answers them. */
        const val WAITING = 1
        const val MISSED = 3
        /** The push of a chat that a trigger's bot answered with. */
        const val TRIGGERED_CHAT = 30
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
            val request = Request(exchange, groups)
            val data = synchronized(this) { route.handle(request) }
            200 to request.envelope.apply { add("data", data) }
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

    // Messages: each conversation's messages (the visitor's and its operators'), sent, fetched,
    // edited, deleted and read through the conversation's messages paths; an operator replies
    // through operatorReply. A reply waits in the visitor's pending events for its push.

    /**
     * A message of a conversation. [id] is "<conversation id>_<sequence id>"; [clientMessageId]
     * is the app's id of a message that the visitor sent from it; [sender] is the visitor's
     * messaging id, or an operator's id, with the operator's name as [operatorName]; [fromBot] when
     * that operator is a bot.
     */
    class ServerMessage(
        val id: String,
        val sequenceId: Long,
        val clientMessageId: String?,
        val sender: String?,
        val operatorName: String?,
        val type: String,
        var text: String?,
        val time: Long,
        val replyTo: String? = null,
        val respondedMessage: JsonObject? = null,
        val file: ServerFile? = null,
        val fromBot: Boolean = false
    ) {
        val fromVisitor: Boolean
            get() = operatorName == null
        var editedTime: Long? = null
        var deletedTime: Long? = null
        var read = false

        /** When it was sent, edited or deleted last. */
        var modifiedTime = time
    }

    /** A file that the visitor uploaded with a message. */
    class ServerFile(val name: String, val contentType: String?, val bytes: ByteArray)

    /** The largest file, in bytes, that a message can carry. */
    @Volatile
    var uploadSizeLimit = 51_200_000L

    /**
     * By the visitor's messaging id: the pushes that wait for the visitor's poll, oldest first, each
     * {"seq", "mtype", "msg"}; a push stays until a poll says that the visitor has it.
     */
    private val pendingEvents = LinkedHashMap<String, MutableList<JsonObject>>()

    init {
        val messages = "visitor/v2/([^/]+)/conversations/([^/]+)/messages"
        route("GET", messages) { request ->
            val conversation = messagesConversation(request)
            val query = request.query
            val from = query["from_time"]?.toLongOrNull()
            val to = query["to_time"]?.toLongOrNull()
            val since = query["modified_since"]?.toLongOrNull()
            val matching = conversation.messages.filter {
                (from == null || it.time > from) && (to == null || it.time < to) && (since == null || it.modifiedTime >= since)
            }
            val limit = query["limit"]?.toIntOrNull()?.takeIf { it > 0 } ?: matching.size
            request.envelope.addProperty("more_data_available", matching.size > limit)
            request.envelope.addProperty("sync_time", System.currentTimeMillis())
            gson.toJsonTree(matching.takeLast(limit).map { it.toJson() })
        }
        route("POST", messages) { request ->
            val conversation = messagesConversation(request)
            addVisitorMessage(conversation, request.body(), null).toJson()
        }
        route("POST", "visitor/v2/([^/]+)/conversations/([^/]+)/typing") { request ->
            val conversation = messagesConversation(request)
            checkMessagesVisitor(conversation, request.body().string("visitor_wms_id"))
            conversation.typingText = request.body().string("text")
            JsonObject()
        }
        route("POST", "$messages/retry") { request ->
            val conversation = messagesConversation(request)
            val body = request.body()
            // A message that came before is kept once: its first copy answers.
            conversation.messages.firstOrNull { it.clientMessageId != null && it.clientMessageId == body.string("client_message_id") }?.toJson()
                ?: addVisitorMessage(conversation, body, null).toJson()
        }
        route("POST", "$messages/upload") { request ->
            val conversation = messagesConversation(request)
            val parts = multipart(request)
            val body = parts["data"]?.let { gson.fromJson(String(it.bytes), JsonObject::class.java) } ?: JsonObject()
            val part = parts["file"] ?: throw Failure(400, 1405, "No file in the upload")
            if (part.bytes.size > uploadSizeLimit) throw Failure(413, 1404, "File size limit exceeded")
            val earlier = conversation.messages.takeIf { body.get("retry")?.asBoolean == true }
                ?.firstOrNull { it.clientMessageId != null && it.clientMessageId == body.string("client_message_id") }
            (earlier ?: addVisitorMessage(conversation, body, ServerFile(part.fileName ?: "file", part.contentType, part.bytes))).toJson()
        }
        route("PUT", "$messages/([^/]+)") { request ->
            val message = visitorMessage(request)
            message.text = request.body().string("message") ?: throw Failure(400, 1406, "No text to edit to")
            message.editedTime = System.currentTimeMillis()
            message.modifiedTime = message.editedTime!!
            message.toJson()
        }
        route("DELETE", "$messages/([^/]+)") { request ->
            val message = visitorMessage(request)
            message.text = null
            message.deletedTime = System.currentTimeMillis()
            message.modifiedTime = message.deletedTime!!
            message.toJson()
        }
        route("POST", "$messages/([^/]+)/read") { request ->
            val conversation = messagesConversation(request)
            checkMessagesVisitor(conversation, request.body().string("visitor_wms_id"))
            val message = conversation.messages.firstOrNull { it.id == request.groups[2] } ?: throw Failure(404, 1401, "No such message")
            // The operators' messages up to this one are read.
            conversation.messages.filter { !it.fromVisitor && it.time <= message.time }.forEach { it.read = true }
            JsonObject()
        }
    }

    /**
     * An operator of the conversation replies (a bot that picked it up replies as a bot): the
     * message is kept, and pushed to the visitor as a text message (mtype 12): the message as the
     * messages paths answer it, with the conversation's ids.
     */
    @Synchronized
    fun operatorReply(conversationId: String, text: String, operatorId: String = "o1", operatorName: String = "Operator"): ServerMessage {
        val conversation = conversations[conversationId] ?: throw IllegalArgumentException("No conversation $conversationId")
        val fromBot = attenders[conversationId]?.let { it.isBot && it.id == operatorId } == true
        val message = newMessage(conversation, null, operatorId, operatorName, "text", text, fromBot = fromBot)
        push(conversation, 12, message.toJson().apply { addConversationIds(conversation) })
        return message
    }

    // Message actions: what the brand lets the visitor do with messages (setMessageActions, in its
    // channel), and the history that an operator wrote while the visitor's app was not there to
    // get its pushes (operatorWroteEarlier), which the app fetches as older messages.

    /**
     * The brand's message actions, as its channel answers them: [enabled] lets the visitor reply to
     * messages, [edit] and [delete] let the visitor edit and delete the visitor's own.
     */
    @Synchronized
    fun setMessageActions(enabled: Boolean, edit: Boolean, delete: Boolean) = channel.add("message_actions", JsonObject().apply {
        addProperty("enabled", enabled)
        add("visitor", JsonObject().apply {
            addProperty("edit", edit)
            addProperty("delete", delete)
        })
    })

    /**
     * The conversation's operator wrote these messages, in order, while the visitor's app was not
     * connected: they are kept, and reach the app only when it fetches them, as no push brings them.
     */
    @Synchronized
    fun operatorWroteEarlier(conversationId: String, texts: List<String>, operatorId: String = "o1", operatorName: String = "Operator"): List<ServerMessage> {
        val conversation = conversations[conversationId] ?: throw IllegalArgumentException("No conversation $conversationId")
        return texts.map { newMessage(conversation, null, operatorId, operatorName, "text", it) }
    }

    /** The conversation that the path names, by its id or its chat id. */
    private fun messagesConversation(request: Request): Conversation {
        if (request.groups[0] != screenName) throw Failure(404, 1004, "No such app")
        return conversations.values.firstOrNull { it.id == request.groups[1] || it.chatId == request.groups[1] }
            ?: throw Failure(404, 1202, "No such conversation")
    }

    private fun checkMessagesVisitor(conversation: Conversation, visitorWmsId: String?) {
        if (visitorWmsId == null || visitors[visitorWmsId] == null) throw Failure(400, 1201, "Unknown visitor")
        if (conversation.visitor != null && conversation.visitor.wmsId != visitorWmsId) throw Failure(401, 1402, "Not the visitor's conversation")
    }

    /** The visitor's own message that the path names, not deleted, to edit or delete. */
    private fun visitorMessage(request: Request): ServerMessage {
        val conversation = messagesConversation(request)
        val visitorWmsId = request.body().string("visitor_wms_id") ?: request.query["visitor_wms_id"]
        checkMessagesVisitor(conversation, visitorWmsId)
        val message = conversation.messages.firstOrNull { it.id == request.groups[2] } ?: throw Failure(404, 1401, "No such message")
        if (message.sender != visitorWmsId) throw Failure(403, 1402, "Not the visitor's message")
        if (message.deletedTime != null) throw Failure(400, 1403, "The message is deleted")
        return message
    }

    private fun addVisitorMessage(conversation: Conversation, body: JsonObject, file: ServerFile?): ServerMessage {
        val visitorWmsId = body.string("visitor_wms_id")
        checkMessagesVisitor(conversation, visitorWmsId)
        return newMessage(
            conversation, body.string("client_message_id"), visitorWmsId, null, body.string("type") ?: "text", body.string("message"),
            body.string("reply_to"), body.get("responded_message")?.takeIf { it.isJsonObject }?.asJsonObject, file
        )
    }

    private fun newMessage(
        conversation: Conversation,
        clientMessageId: String?,
        sender: String?,
        operatorName: String?,
        type: String,
        text: String?,
        replyTo: String? = null,
        respondedMessage: JsonObject? = null,
        file: ServerFile? = null,
        fromBot: Boolean = false
    ): ServerMessage {
        val sequenceId = conversation.messages.size + 1L
        // Times only grow within a conversation, so its messages keep their order.
        val time = maxOf(System.currentTimeMillis(), (conversation.messages.lastOrNull()?.time ?: 0L) + 1)
        return ServerMessage("${conversation.id}_$sequenceId", sequenceId, clientMessageId, sender, operatorName, type, text, time, replyTo, respondedMessage, file, fromBot)
            .also { conversation.messages += it }
    }

    private fun ServerMessage.toJson() = JsonObject().apply {
        addProperty("id", id)
        addProperty("client_message_id", clientMessageId)
        addProperty("sequence_id", sequenceId)
        addProperty("sender", sender)
        addProperty("sender_type", if (fromVisitor) "visitor" else if (fromBot) "bot" else "operator")
        addProperty("display_name", operatorName)
        addProperty("type", type)
        addProperty("message", text)
        file?.let { file ->
            add("attachment", JsonObject().apply {
                addProperty("file_name", file.name)
                addProperty("content_type", file.contentType)
                addProperty("size", file.bytes.size)
            })
        }
        addProperty("reply_to", replyTo)
        add("responded_message", respondedMessage)
        addProperty("is_read", read)
        addProperty("time", time)
        addProperty("edited_time", editedTime)
        addProperty("deleted_time", deletedTime)
    }

    /** A part of a multipart/form-data body. */
    private class Part(val fileName: String?, val contentType: String?, val bytes: ByteArray)

    /** The parts of the request's multipart/form-data body, by name. */
    private fun multipart(request: Request): Map<String, Part> {
        val boundary = request.exchange.requestHeaders.getFirst("Content-Type").orEmpty()
            .substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: throw Failure(400, 1405, "Not a multipart body")
        val body = request.exchange.requestBody.readBytes()
        val delimiter = "--$boundary".toByteArray()
        val parts = LinkedHashMap<String, Part>()
        var start = body.indexOf(delimiter, 0)
        while (start >= 0) {
            val headersStart = start + delimiter.size + 2
            val end = body.indexOf(delimiter, headersStart)
            if (end < 0) break
            // Each part is its headers, a blank line and its bytes, then a line break.
            val part = body.copyOfRange(headersStart, end - 2)
            val headersEnd = part.indexOf("\r\n\r\n".toByteArray(), 0)
            val headers = String(part, 0, maxOf(headersEnd, 0)).split("\r\n")
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
            val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            if (name != null && headersEnd >= 0) {
                parts[name] = Part(
                    Regex("\\bfilename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
                    headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim(),
                    part.copyOfRange(headersEnd + 4, part.size)
                )
            }
            start = end
        }
        return parts
    }

    private fun ByteArray.indexOf(bytes: ByteArray, from: Int): Int =
        (from..size - bytes.size).firstOrNull { at -> bytes.indices.all { this[at + it] == bytes[it] } } ?: -1

    // Pushes: the visitor's messaging session polls its pushes (long polling, as the JDK's HTTP
    // server has no WebSockets): GET visitor/v2/{screen_name}/wms/{visitor_wms_id}/events?sid=..
    // &after=<the last push's seq> answers the pushes after it, or waits for one up to pollWait.
    // What an operator does (pickupChat, operatorReply, endChat) is pushed.

    /** How long a poll waits for a push, in ms, before it is answered with none. */
    @Volatile
    var pollWait = 5_000L

    /** The number of the last push queued, for every visitor. */
    private var eventSeq = 0L

    /** The sessions whose session data (the first push of a session) was answered. */
    private val greetedSessions = HashSet<String>()

    /** An operator as the conversation's pushes name it. */
    class Operator(val id: String, val name: String, val email: String?, val isBot: Boolean = false)

    /** By conversation id: the operator who picked the conversation up. */
    private val attenders = HashMap<String, Operator>()

    /** The conversation states that the operator's calls set. */
    private object States {
        const val CONNECTED = 2
        const val CLOSED = 4
    }

    init {
        // A poll waits at the server, so each exchange gets its own thread.
        http.executor = Executors.newCachedThreadPool { runnable -> Thread(runnable, "chat-server").apply { isDaemon = true } }
        route("GET", "visitor/v2/([^/]+)/wms/([^/]+)/events") { request ->
            if (request.groups[0] != screenName) throw Failure(404, 1004, "No such app")
            val visitor = visitors[request.groups[1]]?.takeIf { it.sessionId == request.query["sid"] }
                ?: throw Failure(401, 1203, "Unknown session")
            val queue = pendingEvents.getOrPut(visitor.wmsId) { mutableListOf() }
            val after = request.query["after"]?.toLongOrNull() ?: 0L
            queue.removeAll { it["seq"].asLong <= after }
            val first = when {
                greetedSessions.add(visitor.sessionId) -> listOf(sessionData(visitor))
                request.query["reconnect"] == "true" -> listOf(event(-3, JsonObject()))
                else -> emptyList()
            }
            val deadline = System.currentTimeMillis() + pollWait
            while (first.isEmpty() && queue.isEmpty() && System.currentTimeMillis() < deadline) {
                awaitPush(deadline - System.currentTimeMillis())
            }
            gson.toJsonTree(first + queue)
        }
    }

    /**
     * An operator, or a bot ([isBot]), picks the conversation up: it is connected, with the
     * operator as its attender, and pushed to the visitor (mtype 2, module "pickupsupport").
     */
    @Synchronized
    fun pickupChat(conversationId: String, operatorName: String, operatorId: String = "o1", operatorEmail: String? = null, isBot: Boolean = false) {
        val conversation = operatorConversation(conversationId)
        val operator = Operator(operatorId, operatorName, operatorEmail, isBot)
        conversation.state = States.CONNECTED
        attenders[conversation.id] = operator
        push(conversation, 2, JsonObject().apply {
            addProperty("module", "pickupsupport")
            addConversationIds(conversation)
            addProperty("attender_id", operator.id)
            addProperty("attender_name", operator.name)
            addProperty("attender_email", operator.email)
            addProperty("is_bot", operator.isBot)
            addProperty("time", System.currentTimeMillis())
        })
    }

    /** The operator ends the conversation: it is closed, and pushed to the visitor (mtype 4). */
    @Synchronized
    fun endChat(conversationId: String) {
        val conversation = operatorConversation(conversationId)
        conversation.state = States.CLOSED
        push(conversation, 4, JsonObject().apply {
            addConversationIds(conversation)
            addProperty("time", System.currentTimeMillis())
        })
    }

    /** The operator who picked the conversation up; null before. */
    @Synchronized
    fun attender(conversationId: String): Operator? = attenders[conversationId]

    private fun operatorConversation(conversationId: String) =
        conversations[conversationId] ?: throw IllegalArgumentException("No conversation $conversationId")

    /**
     * The ids that a push names its conversation by: chid, the messaging chat id (the app's
     * RCHATID, the conversation's wms_chat_id), chat_id, conversation_id and acknowledgement_key.
     */
    private fun JsonObject.addConversationIds(conversation: Conversation) {
        addProperty("chid", conversation.chatId)
        addProperty("chat_id", conversation.chatId)
        addProperty("conversation_id", conversation.id)
        addProperty("acknowledgement_key", conversation.acknowledgementKey)
    }

    private fun event(mtype: Int, msg: JsonObject) = JsonObject().apply {
        addProperty("mtype", mtype)
        add("msg", msg)
    }

    /** A session's first push: its ids (zuid is the visitor's messaging id), the server's time and the account. */
    private fun sessionData(visitor: Visitor) = event(0, JsonObject().apply {
        addProperty("sid", visitor.sessionId)
        addProperty("zuid", visitor.wmsId)
        addProperty("t", System.currentTimeMillis().toString())
        addProperty("screenname", screenName)
        addProperty("accesskey", appId)
    })

    /** Queues a push for the conversation's visitor and wakes the visitor's waiting poll. */
    private fun push(conversation: Conversation, mtype: Int, msg: JsonObject) {
        push(conversation.visitor?.wmsId ?: return, mtype, msg)
    }

    private fun push(visitorWmsId: String, mtype: Int, msg: JsonObject) {
        pendingEvents.getOrPut(visitorWmsId) { mutableListOf() } += event(mtype, msg).apply { addProperty("seq", ++eventSeq) }
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        (this as java.lang.Object).notifyAll()
    }

    /** Waits, with the server's lock let go, until a push is queued or the time passes. */
    private fun awaitPush(millis: Long) {
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        if (millis > 0) (this as java.lang.Object).wait(millis)
    }

    // Conversation actions: what the visitor does to a conversation from the chat window (ends it,
    // reopens it, asks for an operator, has its transcript mailed, rates it), through
    // POST visitor/v2/{screen_name}/conversations/{id}/{close|reopen|transfer|transcript|rating};
    // and what an operator does meanwhile (queueChat, dequeueChat, startEndChatTimer,
    // requestLogs, askFeedback, acceptTransfer), pushed to the visitor as mtype 2 modules or messages.

    /** What the visitor did to a conversation. */
    class ConversationActions {
        /** 1 sad, 2 neutral, 3 happy; null before the visitor rates. */
        var rating: Int? = null
        var feedback: String? = null
        /** The addresses that its transcript was mailed to, in order. */
        val transcripts = mutableListOf<String>()
        /** The department that the visitor asked an operator of, while no one took the chat. */
        var transferDepartmentId: String? = null
        var endedByVisitor = false
        var reopens = 0
    }

    private val conversationActions = HashMap<String, ConversationActions>()

    /** Whether the brand asks the visitor to agree to its chat terms before a chat (notify_terms code 2). */
    @Synchronized
    fun setChatConsentRequired(required: Boolean) = channel.add("notify_terms", JsonObject().apply { addProperty("code", if (required) 2 else 0) })

    /** How long, in seconds, a visitor waits for an operator before the chat is missed (waiting_time_config). */
    @Synchronized
    fun setChatWaitingTime(seconds: Int) = channel.add("waiting_time_config", JsonObject().apply { addProperty("android", seconds) })

    /** What the visitor did to the conversation. */
    @Synchronized
    fun actions(conversationId: String): ConversationActions = conversationActions.getOrPut(conversationId) { ConversationActions() }

    init {
        route("POST", "visitor/v2/([^/]+)/conversations/([^/]+)/(close|reopen|transfer|transcript|rating)") { request ->
            if (request.groups[0] != screenName) throw Failure(404, 1004, "No such app")
            val conversation = conversations[request.groups[1]] ?: throw Failure(404, 1202, "No such conversation")
            val body = request.body()
            checkMessagesVisitor(conversation, body.string("visitor_wms_id"))
            val actions = actions(conversation.id)
            val ended = conversation.state == States.CLOSED || conversation.state == MISSED
            when (request.groups[2]) {
                "close" -> {
                    if (ended) throw Failure(400, 1604, "The conversation has ended")
                    conversation.state = States.CLOSED
                    actions.endedByVisitor = true
                    push(conversation, 4, JsonObject().apply {
                        addConversationIds(conversation)
                        addProperty("time", System.currentTimeMillis())
                    })
                }
                "reopen" -> {
                    if (!ended) throw Failure(400, 1605, "Only an ended conversation can be reopened")
                    conversation.state = WAITING
                    attenders.remove(conversation.id)
                    actions.reopens++
                }
                "transfer" -> {
                    if (ended) throw Failure(400, 1604, "The conversation has ended")
                    val departmentId = body.string("department_id") ?: conversation.departmentId
                    if (departments[departmentId]?.online != true) throw Failure(400, 1602, "No operator of the department is online")
                    if (actions.transferDepartmentId != null) throw Failure(400, 1603, "The conversation is already being transferred")
                    actions.transferDepartmentId = departmentId
                }
                "transcript" -> {
                    val email = body.string("email")?.trim().orEmpty()
                    if ('@' !in email) throw Failure(400, 1606, "No address to mail to")
                    if (email in actions.transcripts) throw Failure(400, 1601, "The transcript was already mailed to $email")
                    actions.transcripts += email
                }
                "rating" -> {
                    body.string("rating")?.let { rating ->
                        actions.rating = rating.toIntOrNull()?.takeIf { it in 1..3 } ?: throw Failure(400, 1607, "A rating is 1, 2 or 3")
                    }
                    body.string("feedback")?.let { actions.feedback = it }
                }
            }
            conversation.toJson()
        }
    }

    /** The conversation waits in the queue at [position]; each place waits [averageResponseTime] ms. */
    @Synchronized
    fun queueChat(conversationId: String, position: Int, averageResponseTime: Long) {
        val conversation = operatorConversation(conversationId)
        pushModule(conversation, "current_queue_position") {
            addProperty("current_position", position)
            addProperty("average_response_time", averageResponseTime)
        }
    }

    /** The conversation leaves the queue and waits for an operator. */
    @Synchronized
    fun dequeueChat(conversationId: String) = pushModule(operatorConversation(conversationId), "dequeue_chat") {
        addProperty("time", System.currentTimeMillis())
    }

    /** The operator gives the visitor [seconds] to answer before the chat ends; null clears it. */
    @Synchronized
    fun startEndChatTimer(conversationId: String, seconds: Int?) = pushModule(operatorConversation(conversationId), "actendsession") {
        if (seconds == null) addProperty("cleartimer", true) else addProperty("timer", seconds.toString())
    }

    /** The operator asks for the app's logs. */
    @Synchronized
    fun requestLogs(conversationId: String) = pushModule(operatorConversation(conversationId), "sendcusmsg") {}

    /**
     * The operator asks the visitor to rate the conversation: a feedback card ("feedback" message)
     * sent at [time], with the visitor's rating so far (0 before one).
     */
    @Synchronized
    fun askFeedback(conversationId: String, time: Long = System.currentTimeMillis()) {
        val conversation = operatorConversation(conversationId)
        val operator = attenders[conversation.id]
        val message = newMessage(conversation, null, operator?.id ?: "o1", operator?.name ?: "Operator", "feedback", "Rate this chat")
        push(conversation, 12, message.toJson().apply {
            addProperty("time", time)
            add("attachment", JsonObject().apply { addProperty("rating", actions(conversation.id).rating ?: 0) })
            addConversationIds(conversation)
        })
    }

    /** An operator of the department that the visitor asked for takes the conversation. */
    @Synchronized
    fun acceptTransfer(conversationId: String, operatorName: String, operatorId: String = "o2") {
        val conversation = operatorConversation(conversationId)
        val departmentId = actions(conversation.id).transferDepartmentId ?: throw IllegalStateException("No transfer asked for")
        actions(conversation.id).transferDepartmentId = null
        conversation.state = States.CONNECTED
        attenders[conversation.id] = Operator(operatorId, operatorName, null)
        pushModule(conversation, "conversation_transferred") {
            addProperty("department_id", departmentId)
            addProperty("department_name", departments[departmentId]?.name)
            addProperty("attender_id", operatorId)
            addProperty("attender_name", operatorName)
            addProperty("time", System.currentTimeMillis())
        }
    }

    private fun pushModule(conversation: Conversation, module: String, fields: JsonObject.() -> Unit) {
        push(conversation, 2, JsonObject().apply {
            addProperty("module", module)
            addConversationIds(conversation)
            fields()
        })
    }

    // Home screen: the visitor's details that each conversation was started with (as a pre-chat
    // form's answers send them), and the brand's text settings such as its form type.

    /** The name, email, phone and other details that the visitor gave when starting a conversation. */
    class VisitorDetails(val name: String?, val email: String?, val phone: String?, val info: JsonObject?)

    private val visitorDetails = HashMap<String, VisitorDetails>()

    /** What the visitor gave when the conversation was started; null for an unknown one. */
    @Synchronized
    fun visitorDetails(conversationId: String): VisitorDetails? = visitorDetails[conversationId]

    /** Sets one of the brand's text settings, e.g. "form_type" (traditional or conversation). */
    @Synchronized
    fun setChannelText(key: String, value: String) = channel.addProperty(key, value)
}
