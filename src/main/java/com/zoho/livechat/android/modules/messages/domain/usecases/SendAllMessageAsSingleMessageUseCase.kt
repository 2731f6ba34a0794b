/*
 * Forwards a chat's messages, with its acknowledgement key and visitor id, to the repository,
 * which sends them as one message.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Sends the visitor's unsent messages of a chat as one message.
 */
internal class SendAllMessageAsSingleMessageUseCase(val messagesRepository: MessagesRepository) {
    /**
     * The fifth argument to sendAsSingleMessage is always null when called through this use case.
     */
    suspend operator fun invoke(acknowledgementKey: String?, chatId: String, visitorId: String, messages: List<Message>) =
        messagesRepository.sendAsSingleMessage(acknowledgementKey, chatId, visitorId, messages, null)
}
