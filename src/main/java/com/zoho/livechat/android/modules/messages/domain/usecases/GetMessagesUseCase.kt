package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * A conversation's messages, newest first, of one type or of every type, as they change. The
 * conversation is named by its acknowledgement key ([conversationId]) or its chat id.
 */
internal class GetMessagesUseCase(private val messagesRepository: MessagesRepository) {
    /**
     * Passing null for type keeps every message type; both ids are handed on as given, so either
     * may be null.
     */
    operator fun invoke(conversationId: String?, chatId: String?, type: Message.Type? = null) =
        messagesRepository.getMessages(conversationId, chatId, type)
}
