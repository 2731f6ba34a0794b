package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository

/**
 * Puts what the visitor already gave (name, email or phone) as the draft answer of the pre-chat
 * form's current question in the chat; fails when the form has no current question.
 */
class LoadDraftMessageIntoConversationFromFormsUseCase(private val conversationsRepository: ConversationsRepository) {
    /**
     * The repository fills the draft of chat [chatId] from what the visitor already gave and fails
     * when no question is current.
     */
    suspend operator fun invoke(chatId: String) = conversationsRepository.loadDraftWithAvailableInputData(chatId)
}
