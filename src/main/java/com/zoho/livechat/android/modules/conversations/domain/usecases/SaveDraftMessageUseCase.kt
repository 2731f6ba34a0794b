package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository

/**
 * Keeps what the visitor left typed in a chat's input field, to put back when the chat opens
 * again; null clears it.
 */
class SaveDraftMessageUseCase(private val conversationsRepository: ConversationsRepository) {
    /**
     * Keeps [draft] for chat [chatId] through the repository. A null draft clears it.
     */
    suspend operator fun invoke(chatId: String?, draft: String?) = conversationsRepository.saveDraft(chatId, draft)
}
