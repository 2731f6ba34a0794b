package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

/**
 * Shows a stored message as typing, or (null) as not typing.
 */
internal class UpdateMessageTypingStatusUseCase(private val messagesRepository: MessagesRepository) {
    /**
     * Local store only; the three-valued flag is passed through, so false and null stay distinct.
     */
    suspend operator fun invoke(chatId: String, messageId: String, isTyping: Boolean?) =
        messagesRepository.messagesLocalDataSource.updateTypingStatus(chatId, messageId, isTyping)
}
