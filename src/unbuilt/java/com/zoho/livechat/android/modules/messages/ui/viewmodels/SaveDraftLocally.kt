package com.zoho.livechat.android.modules.messages.ui.viewmodels

/**
 * Saves a draft for a specific chat locally.
 *
 * This function is responsible for saving a draft for a specific chat locally.
 * It utilizes the [SaveDraftMessageUseCase] to perform the saving operation.
 * If the chat ID is not null, it triggers the saving process with the provided text.
 * If the chat ID is null, nothing is saved.
 *
 * @param message The text of the draft message to be saved.
 *
 * @see SaveDraftMessageUseCase
 */
suspend fun ChatViewModel.saveDraftLocally(message: String) {
    // With a null chat ID the draft is dropped without notice.
    chatId?.let { saveDraftMessage.conversationsRepository.conversationsLocalDataSource.saveDraft(it, message) }
}
