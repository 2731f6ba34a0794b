package com.zoho.livechat.android.comm

import com.google.firebase.tracing.WmsMessageHandler
import com.google.gson.JsonObject
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.messaging.wms.common.WmsApiService
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.conversations.data.wms.handlers.WmsConversationsEventsHandler
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.HashtableUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.IOException
import java.util.Hashtable
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * The visitor's messaging connection to the server: connecting stores the visitor's messaging id
 * and session id, which the conversation calls send. Once connected it polls the server for the
 * session's pushes, each poll waiting at the server until some come (long polling), and hands each
 * push to the module's messaging handler ([WmsMessageHandler]) as the table that it reads. A lost
 * poll is a lost connection: the handler reconnects after the delays of [rectime], resuming the
 * same session.
 */
object LiveChatAdapter {
    enum class Status { CONNECTED, DISCONNECTED, RECONNECT }

    @Volatile
    var status: Status? = null

    /**
     * The last connect's result, kept so that calls made while it opens share one open.
     */
    private var connection: Deferred<Boolean>? = null

    /** The module's messaging handler: the connection's changes and its pushes go to it. */
    private val handler = WmsMessageHandler()

    /** Handles the pushes that the messaging handler has no branch of its own for. */
    val messageHandler = MessageHandler()

    /** The session's values, as its session data gives them. */
    @Volatile
    var xa: String? = null

    @Volatile
    var sid: String? = null

    /** Runs the scheduled reconnect; the handler replaces it for each one and cancels it once connected. */
    @Volatile
    var timer = Timer(true)

    /** Which of [rectime]'s delays the next reconnect waits: each failed reconnect waits the next one. */
    @Volatile
    var recvar = 0

    /** The delays, in ms, before the reconnects after a lost connection; the last one repeats. */
    val rectime = longArrayOf(1_000L, 2_000L, 5_000L, 10_000L, 30_000L)

    /** Set when the server closed the connection: it is not reconnected until the next connect. */
    @Volatile
    var isforcedisconnect = false

    /** Set while a reconnect is scheduled, so that no second one is. */
    @Volatile
    var isreconnect = false

    /** The poll of the current connection; null while none runs. */
    private var polling: Job? = null

    /** The number of the last push handed on; each poll asks for the pushes after it. */
    @Volatile
    private var lastEventSeq = 0L

    fun isWmsConnectionLive() = status == Status.CONNECTED

    /** Whether a poll holds the connection open, so that a disconnect is no reason to reconnect. */
    @Synchronized
    fun isHold() = polling?.isActive == true

    /** The connection being opened, or a new one unless it is live. */
    @Synchronized
    fun connect(): Deferred<Boolean> = connection?.takeIf { it.isActive || isWmsConnectionLive() }
        ?: MobilistenCoroutine.applicationScope.async { open() }.also { connection = it }

    /**
     * Any missing field in the answer (the body, data or a member) fails the whole connect, which
     * is logged and returned as false.
     */
    private suspend fun open(): Boolean {
        val preferences = CommonPreferencesLocalDataSource(MobilistenInitProvider.application())
        val connected = runCatching {
            val body = JsonObject().apply { addProperty("cvuid", preferences.cvuid) }
            val data = DataModule.retrofitInstance.create(WmsApiService::class.java)
                .connect(preferences.screenName, preferences.appId, body).body()!!.data!!
            // Stored before polling starts, as fetchEvents reads the session id from these
            // preferences.
            DataModule.getSharedPreferences().edit()
                .putString(CommonPreferencesLocalDataSource.VISITOR_WMS_ID, data["visitor_wms_id"].asString)
                .putString("sid", data["sid"].asString)
                .apply()
            // E.g. server_time 1,000,500 against a device clock of 1,000,000 gives an offset of
            // +500 ms.
            LDChatConfig.serverTimeOffset = data["server_time"].asLong - System.currentTimeMillis()
        }.onFailure { LiveChatUtil.log(it) }.isSuccess
        status = if (connected) Status.CONNECTED else Status.DISCONNECTED
        if (connected) {
            // A fresh connect clears a server close, so this session's polling may run.
            isforcedisconnect = false
            // Reset so that the new session's pushes are not dropped as already handed on.
            lastEventSeq = 0L
            // The handler learns of the connection before polling hands it any push.
            handler.onConnect()
            poll(resume = false)
        }
        return connected
    }

    /**
     * Polls the session's pushes, in place of any poll before, until the connection is lost or the
     * server closes it. With [resume] the first poll resumes the session after a lost one: once it
     * is answered the connection is back.
     */
    @Synchronized
    private fun poll(resume: Boolean) {
        // Only one poll runs; a replaced poll that fails later is ignored by lost, which compares
        // jobs.
        polling?.cancel()
        polling = MobilistenCoroutine.applicationScope.launch {
            // This poll's own job, which lost and closed compare with polling to tell whether it
            // is still current.
            val job = coroutineContext.job
            var resuming = resume
            while (true) {
                val events = try {
                    fetchEvents(resuming)
                } catch (cancelled: CancellationException) {
                    // Rethrown so that a cancelled poll ends quietly instead of counting as a lost
                    // connection.
                    throw cancelled
                } catch (failure: Exception) {
                    // Any other failure ends this poll; lost decides between reconnecting and
                    // giving up.
                    LiveChatUtil.log(failure)
                    lost(job, resuming, failure is SessionEndedException)
                    return@launch
                }
                // The first answered resume poll means the connection is back.
                if (resuming) {
                    resuming = false
                    handler.onConnect()
                }
                events.forEach { deliver(it) }
                // Checked after each batch, as a push handled above may have set it.
                if (isforcedisconnect) {
                    closed(job)
                    return@launch
                }
            }
        }
    }

    private suspend fun fetchEvents(resume: Boolean): List<JsonObject> {
        val preferences = CommonPreferencesLocalDataSource(MobilistenInitProvider.application())
        // No stored session id means there is no session to poll, handled as if the server had
        // ended it.
        val sessionId = DataModule.getSharedPreferences().getString("sid", null) ?: throw SessionEndedException()
        val response = DataModule.retrofitInstance.create(WmsApiService::class.java)
            .events(preferences.screenName, preferences.visitorWmsId, sessionId, lastEventSeq, true.takeIf { resume })
        // 401: the server no longer knows the session, so resuming it can't succeed.
        if (response.code() == 401) throw SessionEndedException()
        // Any other answer without data counts as a lost connection.
        val events = response.body()?.data ?: throw IOException("The server answered the events poll with ${response.code()}")
        return events.map { it.asJsonObject }
    }

    /** Hands a push on, once: a push numbered at or below the last one was handed on before. */
    private fun deliver(event: JsonObject) {
        // A push without a seq (absent or JSON null) is always handed on and leaves lastEventSeq
        // unchanged.
        val seq = event["seq"]?.takeUnless { it.isJsonNull }?.asLong
        if (seq != null) {
            // E.g. after seq 7, a repeated 7 or an older 5 is skipped; 8 is handed on and becomes
            // the last.
            if (seq <= lastEventSeq) return
            lastEventSeq = seq
        }
        try {
            // A handler failure is logged so that one push can't end the poll; its seq is already
            // recorded, so it is not handed on again.
            handler.onMessage(HashtableUtil.toHashtable(event))
        } catch (exception: Exception) {
            LiveChatUtil.log(exception)
        }
    }

    /**
     * The poll failed. A live connection is lost, which the handler reconnects; a failed resume
     * waits the next delay, unless the server no longer knows the session, which the next connect
     * opens anew. A poll that a newer one replaced changes nothing.
     */
    private fun lost(job: Job, resuming: Boolean, sessionEnded: Boolean) {
        synchronized(this) {
            // A poll replaced meanwhile must not clear or act on the current one's state.
            if (polling !== job) return
            polling = null
        }
        when {
            // A live poll was lost: the handler decides on reconnecting.
            !resuming -> handler.onDisconnect()
            sessionEnded -> {
                // No reconnect is scheduled after this; the next connect opens a new session.
                isreconnect = false
                status = Status.DISCONNECTED
            }
            else -> {
                // Steps up to the last delay and stays there: with 5 delays recvar stops at 4,
                // i.e. 30 s.
                if (recvar < rectime.size - 1) recvar++
                handler.schedule()
            }
        }
    }

    /** The server closed the connection: polling stops. */
    private fun closed(job: Job) {
        synchronized(this) {
            if (polling !== job) return
            polling = null
        }
        // Unlike lost, no reconnect follows.
        status = Status.DISCONNECTED
    }

    /** The server answered that it no longer knows the session. */
    private class SessionEndedException : IOException("The messaging session ended")

    /** A scheduled reconnect: resumes the session's polling unless it connected or was closed meanwhile. */
    class ReconnectTask : TimerTask() {
        override fun run() {
            // Each condition may change between scheduling and running; if any fails, this run
            // does nothing.
            if (isreconnect && !isforcedisconnect && !isWmsConnectionLive()) poll(resume = true)
        }
    }

    /**
     * The pushes that the messaging handler has no branch for: an operator ending the conversation
     * ([CONVERSATION_ENDED]) and the chat that a trigger's bot answered with ([TRIGGERED_CHAT]);
     * others are logged. [wasConnected] is whether a session's data came before, which makes the
     * next session's a reconnect.
     */
    class MessageHandler {
        @Volatile
        var wasConnected = false

        fun onMessage(messageType: Int, message: Hashtable<*, *>) {
            when (messageType) {
                CONVERSATION_ENDED -> WmsConversationsEventsHandler.getInstance().onChatEnded(message)
                // Launched on the application scope, so handling the trigger doesn't block the
                // messaging handler.
                TRIGGERED_CHAT -> MobilistenCoroutine.applicationScope.launch {
                    TriggersRepository.getInstance(MobilistenInitProvider.application()).handleTriggerMessage(message)
                }
                else -> LiveChatUtil.log("PEX | No handler for mtype $messageType")
            }
        }

        companion object {
            const val CONVERSATION_ENDED = 4
            const val TRIGGERED_CHAT = 30
        }
    }
}
