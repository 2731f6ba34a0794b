package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

/**
 * Deletes a chat's feedback cards that can no longer be answered.
 */
internal class DeleteFeedbackCardsIfThresholdTimeExceededUseCase(val messagesRepository: MessagesRepository) {
    /**
     * Always passes true to the repository; a caller can't choose otherwise.
     */
    suspend operator fun invoke(chatId: String) = messagesRepository.deleteFeedbackCardsIfExpired(chatId, true)
}
