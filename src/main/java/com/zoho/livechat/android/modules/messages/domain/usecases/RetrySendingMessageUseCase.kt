package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Sends a failed message again; the data is whether its file is over the server's size limit.
 */
internal class RetrySendingMessageUseCase(val messagesRepository: MessagesRepository) {
    /**
     * Only the message's chat id and id reach the repository; none of its other fields are used
     * here.
     */
    suspend operator fun invoke(message: Message) = messagesRepository.retrySendingMessage(message.chatId, message.id)
}
