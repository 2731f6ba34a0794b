package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

/**
 * How far the files of a chat's messages have been sent, as it changes.
 */
internal class GetMessageDataTransferProgressUseCase(private val messagesRepository: MessagesRepository) {
    /**
     * Doesn't suspend; what the repository returns goes back as is for the caller to follow.
     */
    operator fun invoke(chatId: String) = messagesRepository.getMessageDataTransferProgress(chatId)
}
