package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

/**
 * The last message of a conversation that the visitor did not send: an operator's or a bot's.
 */
internal class GetLastMessageUseCase(val messagesRepository: MessagesRepository) {
    /**
     * The fixed true keeps the visitor's own messages out. Either key may be null.
     */
    suspend operator fun invoke(acknowledgementKey: String?, chatId: String?) =
        messagesRepository.getLastMessage(acknowledgementKey, chatId, true)

    /** The newest message of each conversation, as the conversation list shows them. */
    suspend operator fun invoke() = messagesRepository.getLastMessages()
}
