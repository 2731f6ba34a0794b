package com.google.firebase.tracing

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.load.engine.DecodeJob.ReleaseManager
import com.google.android.gms.dynamite.zzn
import com.google.android.gms.internal.measurement.zzoy
import com.google.android.gms.internal.measurement.zzpa
import com.google.android.gms.internal.measurement.zzph
import com.google.android.gms.internal.measurement.zzpi
import com.google.android.gms.internal.measurement.zzpj
import com.google.android.gms.internal.measurement.zzpz
import com.google.android.gms.internal.measurement.zzqa
import com.google.android.gms.internal.measurement.zzqb
import com.google.android.gms.internal.measurement.zzql
import com.google.android.gms.internal.measurement.zzqn
import com.google.android.gms.internal.measurement.zzqx
import com.google.android.gms.internal.measurement.zzqy
import com.google.android.gms.internal.measurement.zzqz
import com.google.android.gms.measurement.internal.zzbn
import com.google.android.gms.measurement.internal.zzfx
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.zzr
import com.google.android.gms.tasks.zzw
import com.google.android.material.R.styleable
import com.google.android.material.animation.AnimationUtils
import com.google.android.material.internal.ViewUtils
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.TabView
import com.google.crypto.tink.subtle.EngineWrapper
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.crashlytics.internal.settings.Settings
import com.google.firebase.crashlytics.internal.settings.SettingsJsonTransform
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy
import com.google.gson.internal.ObjectConstructor
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.api.MissedVisitor
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.comm.PXRClearUnread
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.messaging.wms.common.pex.PEXConnectionHandler
import com.zoho.livechat.android.messaging.wms.common.websocket.WebSocketV13
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper
import com.zoho.livechat.android.modules.calls.data.remote.wms.CallsEventHandler
import com.zoho.livechat.android.modules.calls.data.repositories.CallsRepository
import com.zoho.livechat.android.modules.calls.domain.ZSIQAVCallHelper
import com.zoho.livechat.android.modules.conversations.data.wms.handlers.WmsConversationsEventsHandler
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.conversations.ui.utils.ConversationsWaitingTimerUtil
import com.zoho.livechat.android.modules.jwt.data.AuthenticationRepository
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.android.tracking.UTSUtil

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Signature
import java.util.ArrayList
import java.util.HashMap
import java.util.Hashtable
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException

import kotlin.io.getColorStateList
import kotlin.text.forResult

import okhttp3.Request
import okhttp3.TlsVersion

import okio.ByteString
import okio.Okio

import org.json.JSONException
import org.json.JSONObject

/**
 * Shared implementation of several interfaces; [id] selects the behaviour of each instance.
 */
@Suppress("UNCHECKED_CAST")
class ComponentMonitor(@JvmField val id: Int) : zzbn, EngineWrapper<Any>, ComponentFactory<Any?>,
    SuccessContinuation<Any?, Boolean>, SettingsJsonTransform, StackTraceTrimmingStrategy, ObjectConstructor<Any?>,
    PEXConnectionHandler {

    constructor(repository: CallsRepository) : this(27)

    /**
     * Reads a flag by id; ids 1 to 5, 7 and the default return a Boolean, id 6 returns a Long
     * narrowed to Int.
     */
    public override fun zza(): Any? {
        when (id) {
            1 -> {
                zzfx.zzbk
                zzql.zza.get()
                return zzqn.zza.zzd() as Boolean
            }
            2 -> {
                zzfx.zzbk
                zzql.zza.get()
                return zzqn.zzg.zzd() as Boolean
            }
            3 -> {
                zzfx.zzbk
                zzql.zza.get()
                return zzqn.zze.zzd() as Boolean
            }
            4 -> {
                zzfx.zzbk
                zzph.zza.zzb.instance as zzpi
                return zzpj.zza.zzd() as Boolean
            }
            5 -> {
                zzfx.zzbk
                zzql.zza.get()
                return zzqn.zzd.zzd() as Boolean
            }
            6 -> {
                zzfx.zzbk
                zzoy.zza.get()
                // toInt drops the high bits of the Long if it exceeds the Int range.
                return (zzpa.zzan.zzd() as Long).toInt()
            }
            7 -> {
                zzpz.zza.zzb.instance as zzqa
                return zzqb.zza.zzd() as Boolean
            }
            else -> {
                zzqx.zza.zzb.instance as zzqy
                return zzqz.zza.zzd() as Boolean
            }
        }
    }

    public override fun then(result: Any?): zzw<Boolean> {
        return forResult(java.lang.Boolean.TRUE)
    }

    /**
     * Builds settings from the JSON with defaults for every field except "features", which
     * getJSONObject requires and throws JSONException on when absent.
     */
    @Throws(JSONException::class)
    public override fun buildFromJson(clearUnread: PXRClearUnread, json: JSONObject): Settings {
        json.optInt("settings_version", 0)
        val cacheDuration: Int = json.optInt("cache_duration", 3600)
        val onDemandUploadRatePerMinute = json.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val onDemandBackoffBase = json.optDouble("on_demand_backoff_base", 1.2)
        val onDemandBackoffStepDurationSeconds: Int = json.optInt("on_demand_backoff_step_duration_seconds", 60)
        val sessionData: zzn
        if (json.has("session")) {
            val maxCustomExceptionEvents: Int =
                json.getJSONObject("session").optInt("max_custom_exception_events", 8)
            sessionData = zzn(maxCustomExceptionEvents)
        } else {
            // With no "session" object the default of 8 comes from an empty JSONObject, matching
            // the value used when the key is present but lacks the field.
            val maxCustomExceptionEvents: Int = JSONObject().optInt("max_custom_exception_events", 8)
            sessionData = zzn(maxCustomExceptionEvents)
        }
        val features = json.getJSONObject("features")
        val collectReports: Boolean = features.optBoolean("collect_reports", true)
        val collectAnrs: Boolean = features.optBoolean("collect_anrs", false)
        val collectBuildIds: Boolean = features.optBoolean("collect_build_ids", false)
        val featureFlags = ReleaseManager(collectReports, collectAnrs, collectBuildIds)
        // An explicit "expires_at" wins; otherwise expiry is now plus the cache duration in
        // milliseconds, e.g. the default 3600 seconds gives now + 3,600,000 ms. The 1000L keeps
        // the multiply in Long.
        val expiresAt =
            if (json.has("expires_at")) json.optLong("expires_at") else System.currentTimeMillis() + cacheDuration * 1000L
        return Settings(
            expiresAt,
            sessionData,
            featureFlags,
            onDemandUploadRatePerMinute,
            onDemandBackoffBase,
            onDemandBackoffStepDurationSeconds
        )
    }

    public override fun create(request: Request): Any? {
        return AnalyticsConnectorRegistrar.zza(request)
    }

    /**
     * Lazily creates the shared AuthenticationRepository; the lock on this instance keeps two
     * callers through this path from each creating one.
     */
    fun getInstance(): AuthenticationRepository {
        synchronized(this) {
            var instance = AuthenticationRepository.instance
            if (instance == null) {
                instance = AuthenticationRepository()
                AuthenticationRepository.instance = instance
            }
            return instance
        }
    }

    /**
     * Marks the connection as disconnected and, unless the disconnect was forced, schedules one
     * reconnect attempt.
     */
    public override fun onDisconnect() {
        // Drops the ids of the joined conversations cached in memory
        ConversationsHelper.clearCachedJoinedConversationIds
        (Okio.getInstance().joinedConversationIds as MutableSet<*>).clear()
        LiveChatAdapter.status = LiveChatAdapter.Status.DISCONNECTED
        LiveChatUtil.log((("PEX | DISCONNECTED" + " isForceDisconnect: ") + LiveChatAdapter.isforcedisconnect) + ", isReconnect: " + LiveChatAdapter.isreconnect + ", isHold: " + LiveChatAdapter.isHold())
        zzr.onDisconnect()
        try {
            // A forced disconnect leaves the status at DISCONNECTED so no reconnect is reported.
            if (!LiveChatAdapter.isforcedisconnect) {
                LiveChatAdapter.status = LiveChatAdapter.Status.RECONNECT
            }
            // The isreconnect flag prevents a second timer being scheduled while one reconnect is
            // already pending; it is cleared again in onConnect.
            if (!LiveChatAdapter.isreconnect && !LiveChatAdapter.isforcedisconnect) {
                val ws: WebSocketV13? = LiveChatAdapter.pex.ws
                // A null socket counts as not on hold, so a reconnect is still scheduled.
                if (ws?.isHold() != true) {
                    LiveChatAdapter.isreconnect = true
                    schedule()
                }
            }
        } catch (exception: Exception) {
            LiveChatUtil.log(exception)
        }
    }

    /**
     * Cancels any pending reconnect timer and resets recvar so the next reconnect starts from the
     * first delay in rectime.
     */
    public override fun onConnect() {
        LiveChatAdapter.status = LiveChatAdapter.Status.CONNECTED
        LiveChatAdapter.isreconnect = false
        if (LiveChatAdapter.timer != null) {
            LiveChatAdapter.timer.cancel()
            LiveChatAdapter.timer.purge()
        }
        LiveChatAdapter.recvar = 0
        LiveChatUtil.log("PEX | CONNECT")
    }

    /**
     * Dispatches an incoming message on its "mtype" value; a missing or non-numeric "mtype" throws
     * before any branch runs.
     */
    public override fun onMessage(hashtable: Hashtable<*, *>) {
        LiveChatUtil.log("PEX | Data: " + io.flutter.util.ViewUtils.getString(hashtable))
        // parseInt of the string form throws NumberFormatException if "mtype" is not an integer.
        val messageType = Integer.parseInt(hashtable["mtype"]!!.toString())
        // Type 0 carries session data: it stores the session ids, server time offset and user
        // names, replays pending triggers and then reports the connection.
        if (messageType == 0) {
            val message = hashtable["msg"] as Hashtable<Any?, Any?>
            LiveChatAdapter.xa = message["xa"] as String?
            LiveChatAdapter.sid = message["sid"] as String?
            val preferences = DeviceConfig.getPreferences()
            val edit = preferences!!.edit()
            // The old sid is removed before the new one is written so a null sid from the message
            // does not leave the previous value behind.
            if (preferences.contains("sid")) {
                edit!!.remove("sid")
            }
            val serverTime = if (message.containsKey("t")) message["t"] as String? else null
            // The stored "stime" is the local clock minus the server time; a blank or missing "t"
            // leaves the previous offset untouched. A non-numeric "t" throws from toLong.
            if (serverTime != null && serverTime.trim { it <= ' ' }.isNotEmpty()) {
                edit!!.putString(
                    "stime",
                    (System.currentTimeMillis() - serverTime.toLong()).toString()
                )
            }
            edit!!.putString("sid", LiveChatAdapter.sid)
            edit.putString("wmsid", message["zuid"]!!.toString())
            // commit writes synchronously so the sid is persisted before triggers run; the names
            // below use the asynchronous apply.
            edit.commit()
            val accessKey = message["accesskey"] as String?
            val screenName = message["screenname"] as String?
            val edit2 = preferences.edit()
            edit2.putString("screenname", screenName)
            edit2.putString("embeduname", accessKey)
            edit2!!.apply()
            val pendingTriggers = SalesIQCache.PENDING_TRIGGERS
            // Works on a serialized copy of the pending triggers
            val copiedTriggers = runCatching {
                val byteArrayOutputStream = ByteArrayOutputStream()
                val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
                objectOutputStream.writeObject(pendingTriggers)
                objectOutputStream.close()
                val objectInputStream =
                    ObjectInputStream(ByteArrayInputStream(byteArrayOutputStream.toByteArray()))
                val copy = objectInputStream.readObject()
                objectInputStream.close()
                copy
            }.getOrNull() as List<Hashtable<*, *>>?

            if (copiedTriggers != null) {
                for (trigger in copiedTriggers) {
                    UTSUtil.handleTrigger(trigger)
                }
            }

            val handler = LiveChatAdapter.messageHandler
            // Passes the previous value of zzc before setting it, so the first type 0 message
            // reports false and later ones report true.
            LDChatConfig.pexutil.onWMSConnect(handler.zzc)
            handler.zzc = true
        } else if (messageType == -3) {
            LiveChatAdapter.status = LiveChatAdapter.Status.CONNECTED
            LiveChatAdapter.isreconnect = false
            val timer = LiveChatAdapter.timer
            if (timer != null) {
                timer.cancel()
                LiveChatAdapter.timer.purge()
            }
            LiveChatAdapter.recvar = 0
            LDChatConfig.pexutil.onWMSConnect(true)
        } else if (messageType == -4) {
            LiveChatAdapter.status = LiveChatAdapter.Status.CONNECTED
            LiveChatAdapter.isreconnect = false
            val timer = LiveChatAdapter.timer
            if (timer != null) {
                timer.cancel()
                LiveChatAdapter.timer.purge()
            }
            LiveChatAdapter.recvar = 0
            LDChatConfig.pexutil.onWMSConnect(true)
        } else if (messageType == -5) {
            LiveChatUtil.log("PEX | forceDisconnect")
            LiveChatAdapter.isforcedisconnect = true
            val timer = LiveChatAdapter.timer
            if (timer != null) {
                timer.cancel()
                LiveChatAdapter.timer.purge()
            }
            LiveChatAdapter.recvar = 0
            zzr.onDisconnect()
        } else if (messageType == 2) {
            val message = hashtable["msg"] as Hashtable<Any?, Any?>
            if (message.containsKey("module")) {
                if (message["module"] == "pickupsupport") {
                    SalesIQCache.onGoingAddVisitRequestId = null
                    if (message.containsKey("chid")) {
                        WmsConversationsEventsHandler.getInstance().onChatPickup(message)
                    }
                } else if (message["module"] == "sendcusmsg") {
                    WmsConversationsEventsHandler.getInstance().onAppRequestLogs(message)
                } else if (message["module"] == "actendsession") {
                    var timerStartTime = "0"
                    var timerEndTime: String? = "0"
                    val contentResolver = ByteString.Companion.application().getContentResolver()
                    val contentValues = ContentValues()
                    val intent = Intent("receivelivechat")
                    val clearTimer = LiveChatUtil.getBoolean(message["cleartimer"])
                    val chatid = LiveChatUtil.getChatid(LiveChatUtil.getString(message["chid"]))
                    val chat = LiveChatUtil.getChat(chatid)
                    // A timer is started only when the message does not ask to clear it and the
                    // chat is known locally; otherwise the end-timer path stores "0" for both
                    // times.
                    if (!clearTimer && chat != null) {
                        // A timer value of "-1" starts the timer without end or start times,
                        // leaving both at "0".
                        if (!LiveChatUtil.getString(message["timer"]).equals("-1", ignoreCase = true)) {
                            timerEndTime = message["timer"] as String?
                            timerStartTime = LiveChatUtil.getString(LDChatConfig.getServerTime())
                        }
                        intent.putExtra("message", "chattimerstart")
                    } else {
                        intent.putExtra("chat_id", chatid)
                        if (chat != null) {
                            intent.putExtra("acknowledgement_key", chat.getConvID())
                        }
                        intent.putExtra("message", "endchattimer")
                    }
                    contentValues.put("TIMER_START_TIME", timerStartTime)
                    contentValues.put("TIMER_END_TIME", timerEndTime)
                    contentResolver.update(
                        ZohoLDContract.ChatConversation.contenturi,
                        contentValues,
                        "CHATID=?",
                        arrayOf(chatid)
                    )
                    intent.putExtra("endtimerstart", timerStartTime)
                    intent.putExtra("endtimertime", timerEndTime)
                    intent.putExtra("chid", chatid)
                    LocalBroadcastManager.getInstance(ByteString.Companion.application())
                        .sendBroadcast(intent)
                } else if (message["module"] == "missed") {
                    if (message.containsKey("chid")) {
                        WmsConversationsEventsHandler.getInstance().onChatMissed(message)
                    }
                } else if (message["module"] == "addvisitor" || message["module"] == "chat_queue") {
                    WmsConversationsEventsHandler.getInstance().onNewChat(message)
                } else if (message["module"] == "botbusy" || message["module"] == "bottransfermissed") {
                    val chatId = LiveChatUtil.getChatid(LiveChatUtil.getString(message["chid"]))
                    val chat = LiveChatUtil.getChat(chatId)
                    // Both modules report the chat as missed, but only "botbusy" marks the bot as
                    // attender and starts MissedVisitor.
                    if (chat != null && message["module"] != "bottransfermissed") {
                        chat.setIsBotAttender(true)
                        MissedVisitor(chat.getVisitorid(), false).start()
                    }
                    // The resolved chat id replaces "chid" before forwarding, so the handler sees
                    // the local id.
                    if (chatId != null && chatId.length > 0) {
                        message["chid"] = chatId
                        WmsConversationsEventsHandler.getInstance().onChatMissed(message)
                    }
                } else if ("dequeue_chat" == message["module"] || "dequeue_call" == message["module"]) {
                    val chatId = LiveChatUtil.getChatid(LiveChatUtil.getString(message["chid"]))
                    val chatFromID = LiveChatUtil.getChat(chatId)
                    if (chatFromID != null) {
                        chatFromID.showQueue(false)
                        chatFromID.setQueueStartTime(0L)
                        chatFromID.setQueueEndTime(0L)
                        chatFromID.setQueuePosition(-1)
                        val time = LiveChatUtil.getLong(message["time"])
                        if (time > 0L) {
                            chatFromID.setLastmsgtime(time)
                        }
                        chatFromID.setWaitingTimerStartTime(LDChatConfig.getServerTime())
                        val visitorId = chatFromID.getVisitorid()
                        val queueChatIDs = ZohoLiveChat.QueueManager.queueChatIDs
                        if (queueChatIDs.contains(visitorId)) {
                            queueChatIDs.remove(visitorId)
                        }
                        if (chatFromID.getType() == SalesIQChat.Type.Chat) {
                            ConversationsWaitingTimerUtil.addToWaitingTimerQueueIfNeeded(chatFromID)
                        }
                        CursorUtility.syncConversation(chatFromID)
                        // The queue position is set to -1 again after syncing, keeping the
                        // in-memory chat out of the queue.
                        chatFromID.setQueuePosition(-1)
                        LiveChatUtil.triggerChatListener("QUEUE_POSITION", chatFromID)
                        val intent = Intent("receivelivechat")
                        intent.putExtra("message", "refreshchat")
                        intent.putExtra("chid", chatId)
                        intent.putExtra("StartWaitingTimer", true)
                        LocalBroadcastManager.getInstance(ByteString.Companion.application())
                            .sendBroadcast(intent)
                    }
                    if ("dequeue_chat" == message["module"]) {
                        BrandHelper.validateAndSyncBrandStatusAsync(BrandComponent.Chat)
                    } else if ("dequeue_call" == message["module"]) {
                        BrandHelper.validateAndSyncBrandStatusAsync(BrandComponent.Call)
                    }
                } else if (message["module"] == "current_queue_position") {
                    val chatId = LiveChatUtil.getChatid(LiveChatUtil.getString(message["chid"]))
                    val chat = LiveChatUtil.getChat(chatId)
                    val currentPosition = LiveChatUtil.getInteger(message["current_position"])
                    // A reported position of 0 is stored as -1, the same value used when a chat
                    // leaves the queue.
                    val position = if (currentPosition == 0) -1 else currentPosition
                    // chat is asserted non-null here, so an unknown chat id throws
                    // NullPointerException.
                    if (chat!!.getType() != null && chat.getType() == SalesIQChat.Type.Call) {
                        ZSIQAVCallHelper
                    }
                    val averageResponseTime = LiveChatUtil.getString(message["average_response_time"])
                    // Average response time arrives in milliseconds; 60 seconds when missing
                    val currentwaittime: Long =
                        if (averageResponseTime != null && averageResponseTime.length > 0 &&
                            LiveChatUtil.getLong(averageResponseTime) / 1000L > 0L
                        ) {
                            LiveChatUtil.getLong(averageResponseTime) / 1000L
                        } else {
                            60L
                        }
                    // Listeners are notified only when the position or the computed wait differs
                    // from what the chat already holds.
                    val isQueueChanged = position != chat.getQueuePosition() ||
                        currentwaittime != chat.getQueueEndTime()
                    chat.showQueue(true)
                    chat.setQueuePosition(position)
                    chat.setLastmsgtime(LDChatConfig.getServerTime())
                    CursorUtility.syncConversation(chat)
                    if (isQueueChanged) {
                        LiveChatUtil.triggerChatListener("QUEUE_POSITION", chat)
                    }
                    val intent = Intent("receivelivechat")
                    intent.putExtra("message", "refreshchat")
                    intent.putExtra("chid", chatId)
                    LocalBroadcastManager.getInstance(ByteString.Companion.application())
                        .sendBroadcast(intent)
                } else if (message["module"] == "vtranslanguage") {
                    val chatId = LiveChatUtil.getChatid(LiveChatUtil.getString(message["chid"]))
                    val intent = Intent("receivelivechat")
                    intent.putExtra("message", "refreshchat")
                    intent.putExtra("chid", chatId)
                    intent.putExtra("lang", LiveChatUtil.getString(message["lang"]))
                    intent.putExtra("istranslated", true)
                    LocalBroadcastManager.getInstance(ByteString.Companion.application())
                        .sendBroadcast(intent)
                } else if ("media".equals(message["module"] as String?, ignoreCase = true)) {
                    CallsEventHandler.getInstance().handleAudioCall(message, true)
                } else if ("joinsupport".equals(message["module"] as String?, ignoreCase = true)) {
                    WmsConversationsEventsHandler.getInstance().onChatJoined(message)
                } else if ("conversation_transferred".equals(message["module"] as String?, ignoreCase = true)) {
                    WmsConversationsEventsHandler.getInstance().onConversationTransferred(message)
                }
            }
        } else if (messageType == 12) {
            val message = hashtable["msg"] as Hashtable<*, *>?
            zzr.onTextMessage(message)
        } else if (messageType == 20) {
            val message = hashtable["msg"] as Hashtable<*, *>?
            zzr.onAttachmentMessage(message)
        } else if (messageType == 104) {
            val message = hashtable["msg"] as Hashtable<*, *>
            val intent = Intent("receivelivechat")
            intent.putExtra("message", "ontyping")
            intent.putExtra("typing", true)
            intent.putExtra("chid", LiveChatUtil.getString(message["chid"]))
            LocalBroadcastManager.getInstance(ByteString.Companion.application()).sendBroadcast(intent)
        } else if (messageType == 105) {
            // Type 105 stops typing without a chat id, unlike type 110.
            hashtable["msg"] as Hashtable<*, *>?
            val intent = Intent("receivelivechat")
            intent.putExtra("message", "ontyping")
            intent.putExtra("typing", false)
            LocalBroadcastManager.getInstance(ByteString.Companion.application()).sendBroadcast(intent)
        } else if (messageType == 110) {
            val message = hashtable["msg"] as Hashtable<*, *>
            val intent = Intent("receivelivechat")
            intent.putExtra("message", "ontyping")
            intent.putExtra("typing", false)
            intent.putExtra("chid", LiveChatUtil.getString(message["chid"]))
            LocalBroadcastManager.getInstance(ByteString.Companion.application()).sendBroadcast(intent)
        } else if (messageType == 29) {
            val message = hashtable["msg"] as Hashtable<Any?, Any?>
            CallsEventHandler.getInstance().handleAudioCall(message, true)
        } else {
            val obj: Any? = hashtable["msg"]
            if (obj is Hashtable<*, *>) {
                LiveChatAdapter.messageHandler.onMessage(messageType, obj)
            }
        }
    }

    /**
     * Replaces any existing reconnect timer with a new one whose delay is the rectime entry at
     * recvar.
     */
    fun schedule() {
        val timer = LiveChatAdapter.timer
        if (timer != null) {
            timer.cancel()
            LiveChatAdapter.timer.purge()
        }
        Timer().also { LiveChatAdapter.timer = it }
            .schedule(
                LiveChatAdapter.WMSPEXConnectionHandler.ReconnectTask(0, this),
                LiveChatAdapter.rectime.get(LiveChatAdapter.recvar) as Long
            )
    }

    /**
     * Returns a Cipher, KeyFactory, Mac or Signature according to id, using the given provider
     * when one is passed and the default lookup otherwise.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    public override fun getInstance(algorithm: String?, provider: Provider?): Any {
        when (id) {
            11 -> {
                return if (provider == null) Cipher.getInstance(algorithm) else Cipher.getInstance(
                    algorithm,
                    provider
                )
            }
            12 -> {
                return if (provider == null) KeyFactory.getInstance(algorithm) else KeyFactory.getInstance(
                    algorithm,
                    provider
                )
            }
            13 -> {
                return if (provider == null) Mac.getInstance(algorithm) else Mac.getInstance(
                    algorithm,
                    provider
                )
            }
            else -> {
                return if (provider == null) Signature.getInstance(algorithm) else Signature.getInstance(
                    algorithm,
                    provider
                )
            }
        }
    }

    /**
     * Builds an empty collection by id; any id other than 21, 22 or 23 gives an insertion-ordered
     * LinkedHashMap.
     */
    public override fun construct(): Any? {
        when (id) {
            21 -> {
                return LinkedHashSet<Any?>()
            }
            22 -> {
                return ArrayList<Any?>()
            }
            23 -> {
                return ConcurrentHashMap<Any, Any>()
            }
            else -> {
                return LinkedHashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Collapses consecutive repeats of the same frame sequence: each repeated run is copied at
     * most 10 times in a row, later repeats are skipped. Example: frames A,B,A,B,A,B with a limit
     * high enough keep all; with twelve repeats of A,B only the first ten copies survive.
     */
    public override fun getTrimmedStackTrace(stackTraceElementArr: Array<StackTraceElement>): Array<StackTraceElement> {
        val lastIndexes = HashMap<StackTraceElement, Int>()
        val trimmed = arrayOfNulls<StackTraceElement>(stackTraceElementArr.size)
        var repeatCount = 1
        var trimmedSize = 0
        var index = 0
        while (index < stackTraceElementArr.size) {
            val element: StackTraceElement = stackTraceElementArr[index]
            val previousIndex = lastIndexes[element]
            var lastIndex: Int
            // A repeated sequence runs from the previous occurrence up to this element
            var repeated = false
            if (previousIndex != null) {
                // The candidate sequence length is the distance back to the previous occurrence of
                // this same frame, e.g. frame at index 7 last seen at index 4 gives a length of 3.
                val sequenceLength = index - previousIndex
                // Only compare when the whole candidate sequence fits before the end of the array,
                // so index + offset never runs past it.
                if (index + sequenceLength <= stackTraceElementArr.size) {
                    var offset = 0
                    while (offset < sequenceLength &&
                        stackTraceElementArr[previousIndex + offset].equals(stackTraceElementArr[index + offset])
                    ) {
                        offset++
                    }
                    // The run counts as repeated only if every element of the earlier sequence
                    // matched, not a prefix.
                    repeated = offset >= sequenceLength
                }
            }
            if (repeated) {
                val sequenceLength = index - previousIndex!!
                // repeatCount starts at 1 for the first occurrence, so at most nine further copies
                // are appended, ten runs in all.
                if (repeatCount < 10) {
                    System.arraycopy(stackTraceElementArr, index, trimmed, trimmedSize, sequenceLength)
                    trimmedSize += sequenceLength
                    repeatCount++
                }
                // Skip past the whole matched run whether or not it was copied; the next iteration
                // starts right after it.
                lastIndex = sequenceLength - 1 + index
            } else {
                trimmed[trimmedSize] = stackTraceElementArr[index]
                trimmedSize++
                repeatCount = 1
                lastIndex = index
            }
            // Records where this frame started, not where the run ended, so the next sequence
            // length is measured from this occurrence.
            lastIndexes[element] = index
            index = lastIndex + 1
        }
        val result = arrayOfNulls<StackTraceElement>(trimmedSize)
        System.arraycopy(trimmed, 0, result, 0, trimmedSize)
        // Returns the trimmed copy only when something was dropped; otherwise the caller gets the
        // input array itself.
        if (trimmedSize < stackTraceElementArr.size) {
            return result as Array<StackTraceElement>
        }
        return stackTraceElementArr
    }

    /**
     * Moves the indicator horizontally between the two tabs by fraction, 0 at the start tab and 1
     * at the end tab; vertical bounds are kept.
     */
    fun updateIndicatorForOffset(
        layout: TabLayout,
        startTitle: View?,
        endTitle: View?,
        fraction: Float,
        indicator: Drawable
    ) {
        val startIndicator = calculateIndicatorWidthForTab(layout, startTitle)
        val endIndicator = calculateIndicatorWidthForTab(layout, endTitle)
        indicator.setBounds(
            AnimationUtils.lerp(fraction, startIndicator.left.toInt(), endIndicator.left.toInt()),
            indicator.getBounds().top,
            AnimationUtils.lerp(fraction, startIndicator.right.toInt(), endIndicator.right.toInt()),
            indicator.getBounds().bottom
        )
    }

    /**
     * Copies each component, wrapping the factory of named components in a lambda that delegates
     * to the original, so all other fields stay the same.
     */
    fun processRegistrar(registrar: ComponentRegistrar): List<Component<*>> {
        val arrayList = ArrayList<Component<*>>()
        for (registered in registrar.getComponents()) {
            var component: Component<*> = registered
            val name = component.name
            if (name != null) {
                val original = component as Component<Any?>
                val factory = ComponentFactory<Any?> { request ->
                    original.factory.create(request)
                }
                component = Component(
                    name,
                    original.providedInterfaces,
                    original.dependencies,
                    original.instantiation,
                    original.type,
                    factory,
                    original.publishedEvents
                )
            }
            arrayList.add(component)
        }
        return arrayList
    }

    companion object {
        @JvmField
        val INSTANCE_ID_1 = ComponentMonitor(1)

        @JvmField
        val INSTANCE_ID_2 = ComponentMonitor(2)

        @JvmField
        val INSTANCE_ID_3 = ComponentMonitor(3)

        @JvmField
        val INSTANCE_ID_4 = ComponentMonitor(4)

        @JvmField
        val INSTANCE_ID_5 = ComponentMonitor(5)

        @JvmField
        val INSTANCE_ID_6 = ComponentMonitor(6)

        @JvmField
        val INSTANCE_ID_7 = ComponentMonitor(7)

        @JvmField
        val INSTANCE_ID_8 = ComponentMonitor(8)

        @JvmField
        val INSTANCE_ID_15 = ComponentMonitor(15)

        /**
         * A null view gives an empty rect at 0,0.
         */
        @JvmStatic
        fun calculateIndicatorWidthForTab(
            layout: TabLayout,
            view: View?
        ): RectF {
            if (view == null) {
                return RectF()
            }
            // When the indicator is not full width it is centred on the tab and at least 24dp
            // wide, e.g. content 10dp wide gives a 24dp indicator.
            if (!layout.tabIndicatorFullWidth && view is TabView) {
                val tabView = view
                val contentWidth: Int = tabView.getContentWidth()
                val contentHeight = tabView.getContentHeight()
                val minIndicatorWidth: Int = ViewUtils.dpToPx(tabView.getContext(), 24).toInt()
                val indicatorWidth: Int = if (contentWidth < minIndicatorWidth) minIndicatorWidth else contentWidth
                val centerX: Int = (tabView.getRight() + tabView.getLeft()) / 2
                val centerY: Int = (tabView.getBottom() + tabView.getTop()) / 2
                val halfWidth: Int = indicatorWidth / 2
                val top = (centerY - contentHeight / 2).toFloat()
                val bottom: Float = (centerX / 2 + centerY).toFloat()
                return RectF(
                    (centerX - halfWidth).toFloat(),
                    top,
                    (halfWidth + centerX).toFloat(),
                    bottom
                )
            }
            return RectF(
                view.left.toFloat(),
                view.top.toFloat(),
                view.right.toFloat(),
                view.bottom.toFloat()
            )
        }

        @JvmStatic
        fun create(context: Context, styleResId: Int): ComponentMonitor {
            TlsVersion.Companion.checkArgument(
                "Cannot create a CalendarItemStyle with a styleResId of 0",
                styleResId != 0
            )
            val attributes = context.obtainStyledAttributes(styleResId, styleable.MaterialCalendarItem)
            // The style indices for left, top, right and bottom are 0, 2, 1 and 3, not in that
            // order.
            val left = attributes.getDimensionPixelOffset(0, 0)
            val top = attributes.getDimensionPixelOffset(2, 0)
            val right = attributes.getDimensionPixelOffset(1, 0)
            val bottom = attributes.getDimensionPixelOffset(3, 0)
            val insets = Rect(left, top, right, bottom)
            getColorStateList(context, attributes, 4)
            getColorStateList(context, attributes, 9)
            getColorStateList(context, attributes, 7)
            attributes.getDimensionPixelSize(8, 0)
            ShapeAppearanceModel.builder(
                context,
                attributes.getResourceId(5, 0),
                attributes.getResourceId(6, 0),
                AbsoluteCornerSize(0f)
            ).build()
            // Recycled before the insets are checked; only the Rect copy is used afterwards.
            attributes.recycle()
            val monitor = ComponentMonitor(9)
            TlsVersion.Companion.checkArgumentNonnegative(insets.left)
            TlsVersion.Companion.checkArgumentNonnegative(insets.top)
            TlsVersion.Companion.checkArgumentNonnegative(insets.right)
            TlsVersion.Companion.checkArgumentNonnegative(insets.bottom)
            return monitor
        }
    }
}
