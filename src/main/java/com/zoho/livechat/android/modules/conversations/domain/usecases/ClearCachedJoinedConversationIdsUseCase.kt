package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository

/**
 * Forgets which conversations were joined, so they are joined again.
 */
class ClearCachedJoinedConversationIdsUseCase(private val conversationsRepository: ConversationsRepository) {
    /**
     * Clears the ids in the common in-memory data source, which is reached statically rather than
     * through [conversationsRepository].
     */
    operator fun invoke() = ConversationsRepository.getCommonPreferencesInMemoryDataSource().joinedConversationIds.clear()
}
