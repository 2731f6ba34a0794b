package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * A conversation's first or last message; [conversationId] is its acknowledgement key.
 */
internal class GetMessageUseCase(private val messagesRepository: MessagesRepository) {
    /**
     * The repository takes the conversation id before the chat id, the reverse of this call's
     * order.
     */
    suspend operator fun invoke(chatId: String?, conversationId: String?, position: Message.Position) =
        messagesRepository.getMessage(conversationId, chatId, position)
}
