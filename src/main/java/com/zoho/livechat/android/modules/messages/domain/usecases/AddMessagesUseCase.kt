package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Stores messages that came from the server; [syncTime] is the server's time of their sync, if
 * known.
 */
internal class AddMessagesUseCase(private val messagesRepository: MessagesRepository) {
    /**
     * Passes the messages and the sync time straight to the repository; nothing is mapped here.
     */
    suspend operator fun invoke(messages: List<Message>, syncTime: Long? = null) =
        messagesRepository.addMessages(messages, syncTime)
}
