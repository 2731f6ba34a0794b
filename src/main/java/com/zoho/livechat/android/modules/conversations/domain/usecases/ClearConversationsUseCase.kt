package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository

/**
 * Deletes the stored conversations that the server no longer has.
 */
class ClearConversationsUseCase(private val conversationsRepository: ConversationsRepository) {
    /**
     * A copy of the list is passed, so whatever the repository does to it never changes the
     * caller's list.
     */
    suspend operator fun invoke(availableIds: ArrayList<String>) = conversationsRepository.clearConversationsExcept(ArrayList(availableIds))
}
