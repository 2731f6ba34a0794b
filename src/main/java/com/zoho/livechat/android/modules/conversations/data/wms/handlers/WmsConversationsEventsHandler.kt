package com.zoho.livechat.android.modules.conversations.data.wms.handlers

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.Hashtable

/**
 * What the server pushes about the visitor's conversations (mtype 2 and its module, and a
 * conversation's end): each is applied to the stored conversation, which the chat window then
 * reloads ("refreshchat"). A push names its conversation by chid (the messaging chat id, or the
 * local one), chat_id, conversation_id (the server's id) or acknowledgement_key; a push of a
 * conversation not stored here changes nothing, unless it is a new one.
 */
class WmsConversationsEventsHandler {

    /**
     * An operator picked the waiting conversation up: it is connected (status 2), with the
     * operator (attender_id, attender_name, attender_email) as its attender, out of the queue and
     * its waiting timer stopped; the chat window shows whom it is connected to.
     */
    fun onChatPickup(message: Hashtable<*, *>) {
        // A push naming no stored conversation is ignored.
        val chat = getChat(message) ?: return
        chat.status = 2
        setAttender(chat, message)
        leaveQueue(chat)
        // A start time of 0 stops the waiting timer.
        chat.waitingTimerStartTime = 0L
        chat.lastmsgtime = time(message)
        // The change is stored before the listener and the broadcast, so the reloading chat window
        // reads the new state.
        CursorUtility.syncConversation(chat)
        LiveChatUtil.triggerChatListener("CHAT_ATTENDED", chat)
        sendRefreshBroadcast(chat) {
            putExtra("EndWaitingTimer", true)
            putExtra("show_connected_to_banner", true)
            putExtra("attender_name", chat.attenderName)
        }
    }

    /** No one answered the conversation: it is missed (status 3), out of the queue, its timers stopped. */
    fun onChatMissed(message: Hashtable<*, *>) {
        val chat = getChat(message) ?: return
        // The time is read once so missedTime and lastmsgtime agree. When the push has no time,
        // two reads of the server clock could differ.
        val time = time(message)
        chat.status = 3
        chat.missedTime = time
        chat.lastmsgtime = time
        leaveQueue(chat)
        chat.waitingTimerStartTime = 0L
        CursorUtility.syncConversation(chat)
        LiveChatUtil.triggerChatListener("CHAT_MISSED", chat)
        sendRefreshBroadcast(chat) { putExtra("EndWaitingTimer", true) }
    }

    /**
     * The server added a conversation for the visitor ("addvisitor"), or queued one ("chat_queue",
     * at current_position, each place waiting average_response_time ms): it is stored as waiting,
     * with its ids, question and department, and in the queue for "chat_queue".
     */
    fun onNewChat(message: Hashtable<*, *>) {
        val conversationId = LiveChatUtil.getString(message["conversation_id"])
        val acknowledgementKey = LiveChatUtil.getString(message["acknowledgement_key"])
        // A push for a conversation not stored here creates it as waiting (1), from
        // acknowledgement_key or else conversation_id, and from chat_id or else chid.
        val chat = getChat(message) ?: SalesIQChat(
            acknowledgementKey ?: conversationId,
            LiveChatUtil.getString(message["chat_id"]) ?: LiveChatUtil.getString(message["chid"]),
            conversationId,
            time(message),
            1,
            SalesIQChat.Type.Chat
        )
        // Ids missing from the push leave the stored ones as they are.
        chat.visitorid = conversationId ?: chat.visitorid
        chat.rchatid = LiveChatUtil.getString(message["chid"]) ?: chat.rchatid
        message["question"]?.let { chat.question = it.toString() }
        message["department_id"]?.let { chat.deptid = it.toString() }
        message["department_name"]?.let { chat.departmentName = it.toString() }
        // A connected conversation (2) stays connected, so a late push cannot put it back to
        // waiting.
        if (chat.status != 2) {
            chat.status = 1
        }
        chat.lastmsgtime = time(message)
        if (message["module"] == "chat_queue") {
            val position = LiveChatUtil.getInteger(message["current_position"])
            // average_response_time arrives in milliseconds and is stored in seconds: 45000
            // becomes 45.
            val waitForEachPlace = LiveChatUtil.getLong(message["average_response_time"]) / 1000L
            chat.showQueue(true)
            // A position of 0 is stored as -1, the same value leaveQueue uses for "no position".
            chat.queuePosition = if (position == 0) -1 else position
            chat.queueStartTime = System.currentTimeMillis()
            // Falls back to 60 when the wait is not positive, including any value under 1000 ms,
            // which divides to 0 (800 ms gives 0, then 60).
            chat.queueEndTime = if (waitForEachPlace > 0L) waitForEachPlace else 60L
            val queueChatIDs = ZohoLiveChat.QueueManager.queueChatIDs
            // Each visitorid is added to the queue list only once, and a null id is never added.
            if (chat.visitorid != null && !queueChatIDs.contains(chat.visitorid)) {
                queueChatIDs.add(chat.visitorid)
            }
        }
        CursorUtility.syncConversation(chat)
        LiveChatUtil.triggerChatListener("CHAT_OPEN", chat)
        sendRefreshBroadcast(chat)
    }

    /**
     * An operator joined the conversation: it is connected, and the operator is its attender
     * unless it has one.
     */
    fun onChatJoined(message: Hashtable<*, *>) {
        val chat = getChat(message) ?: return
        // An attender the conversation already has is kept, because the join fills the attender
        // only when none is set.
        if (chat.attenderid.isNullOrEmpty()) {
            setAttender(chat, message)
        }
        chat.status = 2
        leaveQueue(chat)
        chat.waitingTimerStartTime = 0L
        chat.lastmsgtime = time(message)
        CursorUtility.syncConversation(chat)
        sendRefreshBroadcast(chat) { putExtra("EndWaitingTimer", true) }
    }

    /**
     * The conversation moved to another operator, its new attender, or to another department
     * (department_id, department_name), where it waits again for an operator when no attender is
     * named.
     */
    fun onConversationTransferred(message: Hashtable<*, *>) {
        val chat = getChat(message) ?: return
        message["department_id"]?.let { chat.deptid = it.toString() }
        message["department_name"]?.let { chat.departmentName = it.toString() }
        // Whether attender_id is present decides the case: a transfer to an operator, or to a
        // department where the conversation waits again.
        val transferredToOperator = message["attender_id"] != null
        if (transferredToOperator) {
            setAttender(chat, message)
            chat.status = 2
        } else {
            chat.attenderid = null
            chat.attenderName = null
            chat.attenderEmail = null
            chat.status = 1
            // The waiting timer restarts from the server's current time.
            chat.waitingTimerStartTime = LDChatConfig.getServerTime()
        }
        chat.lastmsgtime = time(message)
        CursorUtility.syncConversation(chat)
        sendRefreshBroadcast(chat) {
            if (transferredToOperator) {
                putExtra("show_connected_to_banner", true)
                putExtra("attender_name", chat.attenderName)
            } else {
                putExtra("StartWaitingTimer", true)
            }
        }
    }

    /** The operator asked for the app's logs: the chat window of the conversation is told ("request_logs"). */
    fun onAppRequestLogs(message: Hashtable<*, *>) {
        val chat = getChat(message) ?: return
        sendRefreshBroadcast(chat) { putExtra("request_logs", true) }
    }

    /**
     * The operator ended the conversation: it is closed (status 4), out of the queue, its timers
     * stopped; the chat window shows it ended ("endchat").
     */
    fun onChatEnded(message: Hashtable<*, *>) {
        val chat = getChat(message) ?: return
        chat.status = 4
        leaveQueue(chat)
        chat.waitingTimerStartTime = 0L
        // Both the chat timers and the waiting timer are reset, so nothing keeps counting for a
        // closed conversation.
        chat.timerStartTime = 0L
        chat.timerEndTime = 0
        chat.lastmsgtime = time(message)
        CursorUtility.syncConversation(chat)
        LiveChatUtil.triggerChatListener("CHAT_CLOSED", chat)
        sendRefreshBroadcast(chat) { putExtra("endchat", true) }
    }

    /**
     * Missing fields set the attender's id, name or email to whatever LiveChatUtil.getString gives
     * for a missing value. is_bot marks a bot attender.
     */
    private fun setAttender(chat: SalesIQChat, message: Hashtable<*, *>) {
        chat.attenderid = LiveChatUtil.getString(message["attender_id"])
        chat.attenderName = LiveChatUtil.getString(message["attender_name"])
        chat.attenderEmail = LiveChatUtil.getString(message["attender_email"])
        chat.setIsBotAttender(LiveChatUtil.getBoolean(message["is_bot"]))
    }

    /**
     * Removes the conversation from the queue list by its visitorid, matching how onNewChat adds
     * it.
     */
    private fun leaveQueue(chat: SalesIQChat) {
        chat.showQueue(false)
        chat.queuePosition = -1
        ZohoLiveChat.QueueManager.queueChatIDs.remove(chat.visitorid)
    }

    /** The push's time (the server's), or now by the server's clock. */
    private fun time(message: Hashtable<*, *>): Long =
        LiveChatUtil.getLong(message["time"]).takeIf { it > 0L } ?: LDChatConfig.getServerTime()

    companion object {
        // One shared handler serves every push.
        private val instance = WmsConversationsEventsHandler()

        fun getInstance(): WmsConversationsEventsHandler = instance

        /** The stored conversation that the push names by any of its ids; null when none is stored. */
        fun getChat(message: Map<*, *>): SalesIQChat? {
            val chid = LiveChatUtil.getString(message["chid"])
            // The ids are tried in this order: chid (through getChatid), chat_id, conversation_id,
            // then acknowledgement_key. The first stored match wins.
            return chid?.let { LiveChatUtil.getChat(LiveChatUtil.getChatid(it)) }
                ?: LiveChatUtil.getString(message["chat_id"])?.let { LiveChatUtil.getChat(it) }
                ?: ConversationsLocalDataSource.getInstance().getChatFromConversationId(LiveChatUtil.getString(message["conversation_id"]))
                ?: LiveChatUtil.getChatFromConvID(LiveChatUtil.getString(message["acknowledgement_key"]))
        }

        /** Has the chat window reload the conversation, with the extras that say what changed. */
        fun sendRefreshBroadcast(chat: SalesIQChat, extras: Intent.() -> Unit = {}) {
            // "receivelivechat" with the message "refreshchat" is what the chat window reloads on.
            val intent = Intent("receivelivechat")
            intent.putExtra("message", "refreshchat")
            intent.putExtra("chid", chat.chid)
            intent.putExtra("conversation_id", chat.convID)
            // Extras are applied after chid and conversation_id, so an extra using either key
            // replaces it.
            intent.extras()
            // A local broadcast reaches only receivers inside this app.
            LocalBroadcastManager.getInstance(MobilistenInitProvider.application()).sendBroadcast(intent)
        }
    }
}
