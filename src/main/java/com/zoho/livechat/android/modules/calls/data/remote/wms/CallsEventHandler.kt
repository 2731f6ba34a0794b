package com.zoho.livechat.android.modules.calls.data.remote.wms

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.HashtableUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.Hashtable

/**
 * The calls' pushes (mtype 29, and mtype 2 with the module "media"). A media event names its
 * conversation (conversation_id, the server's id) and carries the call's media as the server
 * gives it (media: id, type, status or the operation that set it, its times); for now the stored
 * conversation takes the media, which the chat window then shows.
 */
class CallsEventHandler private constructor() {

    /**
     * Stores the event's media on its conversation; an event that came over the messaging
     * connection ([isFromWms]) is live, and the chat window reloads the conversation. An event of a
     * conversation not stored here changes nothing.
     */
    fun handleAudioCall(message: Hashtable<*, *>, isFromWms: Boolean) {
        val conversationId = LiveChatUtil.getString(message["conversation_id"])
        val chat = ConversationsLocalDataSource.getInstance().getChatFromConversationId(conversationId)
        val media = (message["media"] as? Map<*, *>)?.let { HashtableUtil.toJson(it) }
        if (chat == null || media == null) {
            LiveChatUtil.log("PEX | A media event of an unknown conversation: $conversationId")
            return
        }
        // The operation that changed the call is its status.
        if (!media.has("status")) {
            media["operation"]?.let { media.add("status", it) }
        }
        chat.media = DataModule.gson.fromJson(media, SalesIQChat.Media::class.java)
        chat.lastmsgtime = LDChatConfig.getServerTime()
        CursorUtility.syncConversation(chat)
        if (isFromWms) {
            sendBroadcast(chat.chid, chat.convID, "refreshchat")
        }
    }

    companion object {
        private val instance = CallsEventHandler()

        @JvmStatic
        fun getInstance(): CallsEventHandler = instance

        /** Tells the chat window of the conversation ([chatId], [acknowledgementKey]) what to do ([message]). */
        @JvmStatic
        fun sendBroadcast(chatId: String?, acknowledgementKey: String?, message: String) {
            val intent = Intent("receivelivechat")
            intent.putExtra("message", message)
            intent.putExtra("chid", chatId)
            intent.putExtra("conversation_id", acknowledgementKey)
            LocalBroadcastManager.getInstance(MobilistenInitProvider.application()).sendBroadcast(intent)
        }
    }
}
