package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Deletes messages of the given type in a conversation. */
internal class DeleteMessageByTypeAction(
    private val viewModel: ChatViewModel,
    private val chatId: String,
    private val messageType: Message.Type
) {
    suspend fun run() {
        // Unlike the other actions, this calls the use case itself rather than its repository.
        viewModel.deleteMessage.invoke(chatId, messageType)
    }
}
