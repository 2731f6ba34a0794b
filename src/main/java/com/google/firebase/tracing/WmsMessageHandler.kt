/*
 * Reacts to the push connection's connect and disconnect callbacks and routes each incoming push,
 * by its numeric "mtype", to preference writes, content-provider updates, local "receivelivechat"
 * broadcasts or other handlers. State is shared through static fields on LiveChatAdapter: status,
 * the isreconnect and isforcedisconnect flags, the reconnect Timer, and recvar, which indexes the
 * rectime delays. onDisconnect may call schedule to arm a one-shot reconnect task. onConnect and
 * the connect-confirming message types cancel that timer and reset recvar to 0. A force-disconnect
 * message sets isforcedisconnect, which then stops later disconnects from scheduling a reconnect.
 */
package com.google.firebase.tracing

import android.content.ContentValues
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.tasks.OperatorMessageHandler
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.api.MissedVisitor
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.messaging.wms.common.pex.PEXConnectionHandler
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper
import com.zoho.livechat.android.modules.calls.data.remote.wms.CallsEventHandler
import com.zoho.livechat.android.modules.calls.domain.ZSIQAVCallHelper
import com.zoho.livechat.android.modules.commonpreferences.data.inmemory.CommonPreferencesInMemoryDataSource
import com.zoho.livechat.android.modules.conversations.data.wms.handlers.WmsConversationsEventsHandler
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.conversations.ui.utils.ConversationsWaitingTimerUtil
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.ZohoLDContract
import com.zoho.livechat.android.utils.HashtableUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.android.tracking.UTSUtil

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Hashtable
import java.util.Timer

/**
 * The module's messaging handler: the messaging connection (LiveChatAdapter)
 * tells it when it connects and disconnects and hands it each push as {"mtype", "msg"}.
 */
@Suppress("UNCHECKED_CAST")
class WmsMessageHandler : PEXConnectionHandler {

    /**
     * Clears the cached joined conversations, marks the adapter DISCONNECTED, notifies
     * OperatorMessageHandler, then decides whether to reconnect. isreconnect is set before
     * schedule runs, so a second drop arrives with the flag still true and arms no second timer
     * until onConnect clears it.
     */
    public override fun onDisconnect() {
        // Drops the ids of the joined conversations cached in memory
        ConversationsHelper.clearCachedJoinedConversationIds
        CommonPreferencesInMemoryDataSource.getInstance().joinedConversationIds.clear()
        LiveChatAdapter.status = LiveChatAdapter.Status.DISCONNECTED
        LiveChatUtil.log((("PEX | DISCONNECTED" + " isForceDisconnect: ") + LiveChatAdapter.isforcedisconnect) + ", isReconnect: " + LiveChatAdapter.isreconnect + ", isHold: " + LiveChatAdapter.isHold())
        OperatorMessageHandler.onDisconnect()
        try {
            // A forced disconnect leaves status at DISCONNECTED; every other drop ends in
            // RECONNECT, even when no timer is scheduled below.
            if (!LiveChatAdapter.isforcedisconnect) {
                LiveChatAdapter.status = LiveChatAdapter.Status.RECONNECT
            }
            if (!LiveChatAdapter.isreconnect && !LiveChatAdapter.isforcedisconnect) {
                // A connection that a poll still holds open is not reconnected.
                if (!LiveChatAdapter.isHold()) {
                    LiveChatAdapter.isreconnect = true
                    schedule()
                }
            }
        } catch (exception: Exception) {
            // Only logged, so the status set before the try stays in place.
            LiveChatUtil.log(exception)
        }
    }

    /**
     * Marks the adapter CONNECTED and drops any pending reconnect; message types -3 and -4 in
     * onMessage repeat these steps and also call onWMSConnect(true).
     */
    public override fun onConnect() {
        LiveChatAdapter.status = LiveChatAdapter.Status.CONNECTED
        LiveChatAdapter.isreconnect = false
        if (LiveChatAdapter.timer != null) {
            // cancel stops the timer thread and any queued ReconnectTask; purge removes cancelled
            // tasks from its queue.
            LiveChatAdapter.timer.cancel()
            LiveChatAdapter.timer.purge()
        }
        // schedule reads rectime at index recvar, so resetting it to 0 makes the next reconnect
        // use the first delay entry.
        LiveChatAdapter.recvar = 0
        LiveChatUtil.log("PEX | CONNECT")
    }

    /**
     * Logs each push as JSON, then branches on "mtype" parsed as an integer. A missing "mtype"
     * throws through !!, and non-numeric text throws NumberFormatException; neither is caught
     * here. Each branch casts "msg" to the type it needs.
     */
    public override fun onMessage(hashtable: Hashtable<*, *>) {
        LiveChatUtil.log("PEX | Data: " + HashtableUtil.toJson(hashtable))
        val messageType = Integer.parseInt(hashtable["mtype"]!!.toString())
        // Type 0 stores the session values, replays pending triggers, then reports the connection
        // to pexutil.
        if (messageType == 0) {
            val message = hashtable["msg"] as Hashtable<Any?, Any?>
            LiveChatAdapter.xa = message["xa"] as String?
            LiveChatAdapter.sid = message["sid"] as String?
            val preferences = DeviceConfig.getPreferences()
            val edit = preferences!!.edit()
            if (preferences.contains("sid")) {
                edit.remove("sid")
            }
            // stime holds System.currentTimeMillis() minus "t". For example, a local 1000500 and a
            // "t" of "1000000" store "500". A blank or absent "t" keeps any earlier stime, and
            // non-numeric text makes toLong throw.
            val serverTime = if (message.containsKey("t")) message["t"] as String? else null
            if (serverTime != null && serverTime.trim { it <= ' ' }.isNotEmpty()) {
                edit.putString(
                    "stime",
                    (System.currentTimeMillis() - serverTime.toLong()).toString()
                )
            }
            edit.putString("sid", LiveChatAdapter.sid)
            // zuid is required: !! throws if it is absent, after xa and sid are already set on
            // LiveChatAdapter but before anything is committed.
            edit.putString("wmsid", message["zuid"]!!.toString())
            // commit writes synchronously, so sid, wmsid and stime are on disk before the triggers
            // run. The screen name and access key go through a second editor whose apply writes
            // asynchronously.
            edit.commit()
            val accessKey = message["accesskey"] as String?
            val screenName = message["screenname"] as String?
            val screenNameEdit = preferences.edit()
            screenNameEdit.putString("screenname", screenName)
            screenNameEdit.putString("embeduname", accessKey)
            screenNameEdit.apply()
            val pendingTriggers = SalesIQCache.PENDING_TRIGGERS
            // Works on a serialized copy of the pending triggers
            val copiedTriggers = runCatching {
                // The serialization round trip yields a deep copy, so handleTrigger loops over a
                // list detached from SalesIQCache. Any exception while copying becomes null
                // through getOrNull, and then no trigger runs.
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
            // Passes the previous value of wasConnected before setting it, so the first type 0
            // message reports false and later ones report true.
            LDChatConfig.pexutil.onWMSConnect(handler.wasConnected)
            handler.wasConnected = true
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
            // Type -5 sets the forced flag, stops the timer and resets recvar, but leaves status
            // unchanged. The flag keeps a later onDisconnect from setting RECONNECT or scheduling.
            LiveChatUtil.log("PEX | forceDisconnect")
            LiveChatAdapter.isforcedisconnect = true
            val timer = LiveChatAdapter.timer
            if (timer != null) {
                timer.cancel()
                LiveChatAdapter.timer.purge()
            }
            LiveChatAdapter.recvar = 0
            OperatorMessageHandler.onDisconnect()
        } else if (messageType == 2) {
            // For type 2, "module" names the conversation event. Messages without it, or with a
            // name not listed below, are ignored.
            val message = hashtable["msg"] as Hashtable<Any?, Any?>
            if (message.containsKey("module")) {
                if (message["module"] == "pickupsupport") {
                    // Cleared for every pickup, even when the message has no chid and so is not
                    // forwarded.
                    SalesIQCache.onGoingAddVisitRequestId = null
                    if (message.containsKey("chid")) {
                        WmsConversationsEventsHandler.getInstance().onChatPickup(message)
                    }
                } else if (message["module"] == "sendcusmsg") {
                    WmsConversationsEventsHandler.getInstance().onAppRequestLogs(message)
                } else if (message["module"] == "actendsession") {
                    // Both timer values start as "0". When no timer applies, "0" is written to the
                    // conversation row and sent in the broadcast.
                    var timerStartTime = "0"
                    var timerEndTime: String? = "0"
                    val contentResolver = MobilistenInitProvider.application().getContentResolver()
                    val contentValues = ContentValues()
                    val intent = Intent("receivelivechat")
                    val clearTimer = LiveChatUtil.getBoolean(message["cleartimer"])
                    val chatid = LiveChatUtil.getChatid(LiveChatUtil.getString(message["chid"]))
                    val chat = LiveChatUtil.getChat(chatid)
                    // The path depends on the flag and the chat. If the timer is not being cleared
                    // and the chat exists, "chattimerstart" is broadcast. A timer other than "-1"
                    // takes its end from the message and its start from server time; "-1" keeps
                    // both at "0". Otherwise "endchattimer" is broadcast with the chat id and,
                    // when known, the conversation id as acknowledgement key.
                    if (!clearTimer && chat != null) {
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
                    // The update runs in both cases and touches only rows whose CHATID matches; an
                    // unknown chat changes nothing.
                    contentResolver.update(
                        ZohoLDContract.ChatConversation.contenturi,
                        contentValues,
                        "CHATID=?",
                        arrayOf(chatid)
                    )
                    intent.putExtra("endtimerstart", timerStartTime)
                    intent.putExtra("endtimertime", timerEndTime)
                    intent.putExtra("chid", chatid)
                    LocalBroadcastManager.getInstance(MobilistenInitProvider.application())
                        .sendBroadcast(intent)
                } else if (message["module"] == "missed") {
                    if (message.containsKey("chid")) {
                        WmsConversationsEventsHandler.getInstance().onChatMissed(message)
                    }
                } else if (message["module"] == "addvisitor" || message["module"] == "chat_queue") {
                    WmsConversationsEventsHandler.getInstance().onNewChat(message)
                } else if (message["module"] == "botbusy" || message["module"] == "bottransfermissed") {
                    // Both modules go on to onChatMissed. Only botbusy also marks the chat as
                    // bot-attended and starts MissedVisitor for its visitor.
                    val chatId = LiveChatUtil.getChatid(LiveChatUtil.getString(message["chid"]))
                    val chat = LiveChatUtil.getChat(chatId)
                    if (chat != null && message["module"] != "bottransfermissed") {
                        chat.setIsBotAttender(true)
                        MissedVisitor(chat.getVisitorid(), false).start()
                    }
                    if (chatId != null && chatId.length > 0) {
                        // Replaces the raw "chid" with the id resolved by getChatid before the
                        // message is handed on.
                        message["chid"] = chatId
                        WmsConversationsEventsHandler.getInstance().onChatMissed(message)
                    }
                } else if ("dequeue_chat" == message["module"] || "dequeue_call" == message["module"]) {
                    // Clears the queue state of the chat and restarts its waiting timer from
                    // server time. "time" updates the last message time only when it is positive.
                    // The visitor is removed from QueueManager.queueChatIDs, then the chat is
                    // synced, listeners are notified and a refresh with StartWaitingTimer is
                    // broadcast.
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
                        chatFromID.setQueuePosition(-1)
                        LiveChatUtil.triggerChatListener("QUEUE_POSITION", chatFromID)
                        val intent = Intent("receivelivechat")
                        intent.putExtra("message", "refreshchat")
                        intent.putExtra("chid", chatId)
                        intent.putExtra("StartWaitingTimer", true)
                        LocalBroadcastManager.getInstance(MobilistenInitProvider.application())
                            .sendBroadcast(intent)
                    }
                    // The brand status sync runs even when no chat matched the id.
                    if ("dequeue_chat" == message["module"]) {
                        BrandHelper.validateAndSyncBrandStatusAsync(BrandComponent.Chat)
                    } else if ("dequeue_call" == message["module"]) {
                        BrandHelper.validateAndSyncBrandStatusAsync(BrandComponent.Call)
                    }
                } else if (message["module"] == "current_queue_position") {
                    // getChat may return null, and the !! below then throws for an unknown chat.
                    val chatId = LiveChatUtil.getChatid(LiveChatUtil.getString(message["chid"]))
                    val chat = LiveChatUtil.getChat(chatId)
                    val currentPosition = LiveChatUtil.getInteger(message["current_position"])
                    // A position of 0 is stored as -1, the same value dequeue uses when a chat
                    // holds no place.
                    val position = if (currentPosition == 0) -1 else currentPosition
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
                    // Compared against the stored values before they are overwritten, so the
                    // listener fires only when the position or wait changes. The sync and the
                    // refresh broadcast happen every time.
                    val isQueueChanged = position != chat.getQueuePosition() ||
                        currentwaittime != chat.getQueueEndTime()
                    chat.showQueue(true)
                    chat.setQueuePosition(position)
                    // The wait for each place counts from now, as for a queued chat
                    chat.setQueueStartTime(System.currentTimeMillis())
                    chat.setQueueEndTime(currentwaittime)
                    chat.setLastmsgtime(LDChatConfig.getServerTime())
                    CursorUtility.syncConversation(chat)
                    if (isQueueChanged) {
                        LiveChatUtil.triggerChatListener("QUEUE_POSITION", chat)
                    }
                    val intent = Intent("receivelivechat")
                    intent.putExtra("message", "refreshchat")
                    intent.putExtra("chid", chatId)
                    LocalBroadcastManager.getInstance(MobilistenInitProvider.application())
                        .sendBroadcast(intent)
                } else if (message["module"] == "vtranslanguage") {
                    val chatId = LiveChatUtil.getChatid(LiveChatUtil.getString(message["chid"]))
                    // Asks the chat screen to refresh with the new language and istranslated set
                    // to true.
                    val intent = Intent("receivelivechat")
                    intent.putExtra("message", "refreshchat")
                    intent.putExtra("chid", chatId)
                    intent.putExtra("lang", LiveChatUtil.getString(message["lang"]))
                    intent.putExtra("istranslated", true)
                    LocalBroadcastManager.getInstance(MobilistenInitProvider.application())
                        .sendBroadcast(intent)
                } else if ("media".equals(message["module"] as String?, ignoreCase = true)) {
                    // Routes to the same handleAudioCall entry, with true, as message type 29
                    // does.
                    CallsEventHandler.getInstance().handleAudioCall(message, true)
                } else if ("joinsupport".equals(message["module"] as String?, ignoreCase = true)) {
                    // joinsupport and conversation_transferred are compared ignoring case. The
                    // earlier module names need an exact match.
                    WmsConversationsEventsHandler.getInstance().onChatJoined(message)
                } else if ("conversation_transferred".equals(message["module"] as String?, ignoreCase = true)) {
                    WmsConversationsEventsHandler.getInstance().onConversationTransferred(message)
                }
            }
        } else if (messageType == 12) {
            // Types 12 and 20 pass "msg" on to OperatorMessageHandler as a text message and an
            // attachment message.
            val message = hashtable["msg"] as Hashtable<*, *>?
            OperatorMessageHandler.onTextMessage(message)
        } else if (messageType == 20) {
            val message = hashtable["msg"] as Hashtable<*, *>?
            OperatorMessageHandler.onAttachmentMessage(message)
        } else if (messageType == 104) {
            val message = hashtable["msg"] as Hashtable<*, *>
            // Types 104 and 110 both carry chid: 104 broadcasts that typing started for that chat,
            // 110 that it stopped.
            val intent = Intent("receivelivechat")
            intent.putExtra("message", "ontyping")
            intent.putExtra("typing", true)
            intent.putExtra("chid", LiveChatUtil.getString(message["chid"]))
            LocalBroadcastManager.getInstance(MobilistenInitProvider.application()).sendBroadcast(intent)
        } else if (messageType == 105) {
            hashtable["msg"] as Hashtable<*, *>?
            val intent = Intent("receivelivechat")
            intent.putExtra("message", "ontyping")
            intent.putExtra("typing", false)
            LocalBroadcastManager.getInstance(MobilistenInitProvider.application()).sendBroadcast(intent)
        } else if (messageType == 110) {
            val message = hashtable["msg"] as Hashtable<*, *>
            val intent = Intent("receivelivechat")
            intent.putExtra("message", "ontyping")
            intent.putExtra("typing", false)
            intent.putExtra("chid", LiveChatUtil.getString(message["chid"]))
            LocalBroadcastManager.getInstance(MobilistenInitProvider.application()).sendBroadcast(intent)
        } else if (messageType == 29) {
            val message = hashtable["msg"] as Hashtable<Any?, Any?>
            CallsEventHandler.getInstance().handleAudioCall(message, true)
        } else {
            // Any other type reaches messageHandler only when "msg" is a Hashtable; other payloads
            // are dropped.
            val message: Any? = hashtable["msg"]
            if (message is Hashtable<*, *>) {
                LiveChatAdapter.messageHandler.onMessage(messageType, message)
            }
        }
    }

    /**
     * Cancels any current timer, stores a new Timer in LiveChatAdapter.timer and schedules one
     * ReconnectTask after the delay at index recvar of rectime. recvar must index an existing
     * entry for the call to succeed.
     */
    fun schedule() {
        val timer = LiveChatAdapter.timer
        if (timer != null) {
            timer.cancel()
            LiveChatAdapter.timer.purge()
        }
        Timer().also { LiveChatAdapter.timer = it }
            .schedule(
                LiveChatAdapter.ReconnectTask(),
                LiveChatAdapter.rectime.get(LiveChatAdapter.recvar)
            )
    }
}
