package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

/**
 * Stops sending a message's file; the message stays as failed.
 */
internal class CancelMessageTransferProgressUseCase(private val messagesRepository: MessagesRepository) {
    suspend operator fun invoke(chatId: String, messageId: String) = messagesRepository.cancelMessageTransfer(chatId, messageId)
}
