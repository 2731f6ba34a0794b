package com.google.android.gms.tasks

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.conversations.data.wms.handlers.WmsConversationsEventsHandler
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toDomainEntity
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.HashtableUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.Hashtable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * The messaging handler's messages: an operator's message that the server
 * pushed (text, mtype 12, or a file, mtype 20) is stored in its conversation and the chat window is
 * told; a lost connection is told too. A pushed message holds the message as the server's message
 * calls answer it (id, sender, display_name, type, message, attachment, time, ...) with its
 * conversation's ids (chid, the messaging chat id; conversation_id; acknowledgement_key).
 */
object OperatorMessageHandler {

    /**
     * Text and attachment messages take the same path; the stored message's own fields carry the
     * difference.
     */
    fun onTextMessage(message: Hashtable<*, *>?) = onOperatorMessage(message)

    fun onAttachmentMessage(message: Hashtable<*, *>?) = onOperatorMessage(message)

    /** The connection is lost: the chat window shows the connection's state. */
    fun onDisconnect() {
        val intent = Intent("receivelivechat")
        intent.putExtra("message", "wms_status_change")
        LocalBroadcastManager.getInstance(MobilistenInitProvider.application()).sendBroadcast(intent)
    }

    /**
     * Stores the message in its conversation, with the server's id and time, once (a sync may have
     * stored it already), after the conversation's newest message. The conversation is changed now
     * and has one more unread message unless the chat window shows it. The chat window then
     * reloads the conversation ("refreshchat"). A message of a conversation not stored here is
     * dropped.
     */
    private fun onOperatorMessage(message: Hashtable<*, *>?) {
        // A null message is dropped before anything is launched.
        message ?: return
        // Launched on the application scope, so the messaging callback returns at once.
        MobilistenCoroutine.applicationScope.launch {
            // After a conversation's start has moved its messages to the server's ids.
            val chat = MobilistenCoroutine.MutexLock.ConversationAndMessage.withLock { store(message) }
            if (chat != null) {
                WmsConversationsEventsHandler.sendRefreshBroadcast(chat)
            }
        }
    }

    private suspend fun store(message: Hashtable<*, *>): SalesIQChat? {
        // The conversation is found from the message's own ids.
        val chat = WmsConversationsEventsHandler.getChat(message)
        val chatId = chat?.chid
        if (chat == null || chatId == null) {
            LiveChatUtil.log("PEX | A message of an unknown conversation: ${message["conversation_id"]}")
            return null
        }
        // The Hashtable goes through JSON so gson can build the server's message response from it.
        val response = DataModule.gson.fromJson(HashtableUtil.toJson(message), MessageResponse::class.java)
        val repository = MessagesRepository.getInstance(MobilistenInitProvider.application())
        // The newest stored message's server time becomes previousMessageTime, or -1 when the
        // conversation has none.
        val previous = repository.getLastMessage(chat.convID, chatId).data
        val received = response.toDomainEntity(chat.convID, chat.visitorid, chatId, chat.rchatid, null, null, LDChatConfig.getServerTime())
            .copy(previousMessageTime = previous?.serverTime ?: -1L)
        // When the sync does not return true, the conversation is left unchanged. It is still
        // returned, so the window refreshes anyway.
        if (repository.syncMessage(received, false).data != true) {
            return chat
        }
        // maxOf keeps lastmsgtime from moving back when the message is older than what is stored.
        chat.lastmsgtime = maxOf(chat.lastmsgtime, received.serverTime)
        val config = DeviceConfig.getInstance()
        // Counts as unread unless the live chat window shows this very chat.
        if (!(config.chatuilive && config.liveChatID == chatId)) {
            chat.unreadCount = chat.unreadCount + 1
        }
        // The conversation is persisted before it is returned, so the refresh broadcast finds the
        // new state.
        CursorUtility.syncConversation(chat)
        return chat
    }
}
