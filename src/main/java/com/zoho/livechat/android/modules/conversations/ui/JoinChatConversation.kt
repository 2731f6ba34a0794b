package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.modules.conversations.domain.usecases.JoinConversationUseCase

/**
 * The chat id is not used here; joining goes straight to the repository with the conversation id.
 */
internal suspend fun joinChatConversation(chatId: String, conversationId: String) {
        val joinConversationUseCase: JoinConversationUseCase = ConversationsHelper.joinConversation
        joinConversationUseCase.conversationsRepository.joinConversation(conversationId)
    }
