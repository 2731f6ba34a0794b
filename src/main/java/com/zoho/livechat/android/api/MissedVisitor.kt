package com.zoho.livechat.android.api

import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.runBlocking

/**
 * Tells the server, off the main thread, that no one answered the visitor's conversation
 * [conversationId] (the server's id of it): the server leaves it as missed, and so does the
 * conversation stored here. [isAudio] is whether the conversation is a call.
 */
class MissedVisitor(private val conversationId: String?, private val isAudio: Boolean) : Thread() {

    override fun run() {
        // The conversation must be stored here, since its chid is needed; without it, nothing is
        // sent to the server.
        val chat = LiveChatUtil.getChatWithAnyId(conversationId)
        if (chat == null) {
            LiveChatUtil.log("MissedVisitor | No stored conversation $conversationId")
            return
        }
        // Blocks this thread, not the main one, until the repository answers.
        val result = runBlocking {
            ConversationsRepository.getInstance(MobilistenInitProvider.application()).leaveAsMissedConversation(
                chat.chid,
                conversationId,
                null,
                null,
                null,
                if (isAudio) ConversationType.Audio else ConversationType.Chat
            )
        }
        // A failure is only logged; nothing retries it.
        result.error?.let { LiveChatUtil.log(it) }
    }
}
