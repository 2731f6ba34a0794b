package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository

/**
 * Updates a stored chat: its unread count and its end-chat timer (the time it started and its
 * length; 0 for both stops it). A null value leaves that as it is.
 */
class UpdateConversationUseCase(private val conversationsRepository: ConversationsRepository) {
    /**
     * Both timer values default to null, so a caller can change only the unread count; the last
     * repository argument is always null.
     */
    suspend operator fun invoke(chatId: String?, unreadCount: Int?, timerStartTime: Long? = null, timerEndTime: Long? = null) =
        conversationsRepository.updateConversation(chatId, unreadCount, timerStartTime, timerEndTime, null)
}
