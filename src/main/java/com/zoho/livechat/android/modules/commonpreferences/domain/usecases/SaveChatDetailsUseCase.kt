package com.zoho.livechat.android.modules.commonpreferences.domain.usecases

import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.conversations.domain.entities.SalesIQConversationAttributes

/**
 * Keeps the attributes that the app set for a conversation it starts, under its key.
 */
class SaveChatDetailsUseCase(private val commonPreferencesRepository: CommonPreferencesRepository) {
    /**
     * A second call under the same key replaces the earlier attributes. They live in memory only.
     */
    fun setAttribute(key: String, attributes: SalesIQConversationAttributes) = commonPreferencesRepository.setAttribute(key, attributes)
}
