package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository

/**
 * The start time of the chat's latest conversation.
 */
class GetLatestConversationTimeMessageUseCase(private val conversationsRepository: ConversationsRepository) {
    /**
     * The start time of the chat [chatId]'s latest conversation, which the repository looks up.
     */
    operator fun invoke(chatId: String) = conversationsRepository.getLatestConversationTime(chatId)
}
