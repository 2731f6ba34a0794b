/*
 * Suspends while the conversations repository joins the conversation given by conversationId.
 */
package com.zoho.livechat.android.modules.conversations.ui

internal suspend fun joinChatConversation(chatId: String, conversationId: String) {
        ConversationsHelper.joinConversation.conversationsRepository.joinConversation(conversationId)
    }
