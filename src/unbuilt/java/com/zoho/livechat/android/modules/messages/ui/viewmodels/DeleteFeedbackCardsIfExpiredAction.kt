package com.zoho.livechat.android.modules.messages.ui.viewmodels

/** Deletes the chat's feedback cards once their threshold time is exceeded. */
internal class DeleteFeedbackCardsIfExpiredAction(
    private val viewModel: ChatViewModel,
    private val chatId: String
) {
    suspend fun run() {
        // The use case is bypassed and its repository called directly; the boolean argument's
        // meaning is not shown here.
        viewModel.deleteFeedbackCardsIfExpiredUseCase.messagesRepository.deleteFeedbackCardsIfExpired(chatId, true)
    }
}
