package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the last operator message of the chat and, if the fetch succeeds,
 * passes it to [onComplete] on the main dispatcher.
 */
internal class GetLastOperatorMessageAction(
    private val viewModel: ChatViewModel,
    private val onComplete: (Message?) -> Unit
) {
    suspend fun run() {
        // The boolean argument's meaning is not shown here.
        val result = viewModel.getLastMessage.messagesRepository.getLastMessage(viewModel.acknowledgementKey, viewModel.chatId, true)
        if (result.isSuccess) {
            // The callback runs on Main so it can touch UI state; on failure onComplete is never
            // called, not even with null.
            withContext(Dispatchers.Main) { onComplete(result.data) }
        }
    }
}
