package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository

/**
 * Joins a conversation on the server, once per conversation.
 */
class JoinConversationUseCase(val conversationsRepository: ConversationsRepository) {
    /**
     * The join goes through the repository with the server's conversation id.
     */
    suspend operator fun invoke(chatId: String, conversationId: String) = conversationsRepository.joinConversation(conversationId)
}
