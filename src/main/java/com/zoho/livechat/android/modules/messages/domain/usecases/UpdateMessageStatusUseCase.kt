/*
 * Goes straight to the repository's local data source, passing the chat id and message id that
 * name the stored message along with its new status.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Sets a stored message's status.
 */
internal class UpdateMessageStatusUseCase(val messagesRepository: MessagesRepository) {
    suspend operator fun invoke(chatId: String, messageId: String, status: Message.Status) =
        messagesRepository.messagesLocalDataSource.updateStatus(chatId, messageId, status)
}
