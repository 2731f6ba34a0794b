package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Deletes messages of a chat here: some by their ids (with [includeChainedMessages], with the
 * messages that each sends as one), or those of a type. The data is how many were deleted.
 */
internal class DeleteMessagesUseCase(val messagesRepository: MessagesRepository) {
    suspend operator fun invoke(chatId: String, messageIds: List<String>, includeChainedMessages: Boolean = false): SalesIQResult<Int> {
        var deleted = 0
        // Deletes one id at a time. The first failure is returned as is, so earlier deletions stay
        // done and later ids are left untouched.
        messageIds.forEach { messageId ->
            val result = messagesRepository.deleteMessage(chatId, messageId, includeChainedMessages)
            if (!result.isSuccess) return result
            // A success that carries no count adds 0.
            deleted += result.data ?: 0
        }
        return SalesIQResult(deleted)
    }

    suspend operator fun invoke(chatId: String, messageType: Message.Type) = messagesRepository.deleteMessages(chatId, messageType)
}
