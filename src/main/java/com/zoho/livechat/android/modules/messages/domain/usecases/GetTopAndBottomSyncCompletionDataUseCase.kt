package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

/**
 * Whether a chat's first message is reached and whether newer ones are left, as its last sync told.
 */
internal class GetTopAndBottomSyncCompletionDataUseCase(val messagesRepository: MessagesRepository) {
    operator fun invoke(chatId: String?) = messagesRepository.getTopAndBottomSyncCompletionData(chatId)
}
