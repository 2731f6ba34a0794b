package com.zoho.livechat.android.modules.commonpreferences.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.conversations.domain.entities.SalesIQConversationAttributes

/**
 * The attributes that the app set for a conversation; without a key, those it set for the next
 * conversation.
 */
class GetChatDetailsUseCase(private val commonPreferencesRepository: CommonPreferencesRepository) {
    /**
     * This reads in-memory data only, so attributes set before a process restart are not found. A
     * missing key gives null data.
     */
    fun getAttributes(chatId: String = NEXT_CONVERSATION): SalesIQResult<SalesIQConversationAttributes?> =
        commonPreferencesRepository.getAttributes(chatId)

    companion object {
        const val NEXT_CONVERSATION = ""
    }
}
