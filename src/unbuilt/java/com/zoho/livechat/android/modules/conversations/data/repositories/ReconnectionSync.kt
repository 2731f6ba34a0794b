/*
 * Delays message sync for triggered bot chats so pending typing messages can land first, then runs
 * a reconnection sync for the conversation.
 */
package com.zoho.livechat.android.modules.conversations.data.repositories

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase

import kotlinx.coroutines.delay

// For triggered bot chats, waits for the pending typing messages before syncing
// the conversation's messages as a reconnection.
suspend fun syncReconnectedMessages(existingConversation: SalesIQChat, repo: ConversationsRepository, acknowledgementKey: String, conversationResponse: ConversationResponse) {
    if (existingConversation.isBotAttender() && existingConversation.isTriggeredChat()) {
        delay(3000)
        // A null count is treated as zero, so only the fixed wait applies.
        val typingMessagesCount = repo.messagesLocalDataSource.getTypingMessagesCount(acknowledgementKey, conversationResponse.chatId).data?.toLong() ?: 0L
        // One second per pending typing message: a count of 3 adds 3000 ms after the initial 3000
        // ms wait.
        delay(typingMessagesCount * 1000)
    }
    repo.messagesRepository.syncMessages(acknowledgementKey, conversationResponse.id, conversationResponse.chatId, conversationResponse.wmsChatId, null, null, null, false, SyncMessagesTranscriptUseCase.MessageSyncType.Reconnection, true, false)
}
