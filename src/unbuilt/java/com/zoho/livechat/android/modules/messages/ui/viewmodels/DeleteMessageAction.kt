/*
 * Removes one message from a chat by calling the messages repository reached through the view
 * model's deleteMessage.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

/** Deletes a message (and optionally chained messages). */
internal class DeleteMessageAction(
    private val viewModel: ChatViewModel,
    private val chatId: String,
    private val messageId: String,
    private val includeChainedMessages: Boolean
) {
    suspend fun run() {
        // The includeChainedMessages flag passes to the repository unchanged.
        viewModel.deleteMessage.messagesRepository.deleteMessage(chatId, messageId, includeChainedMessages)
    }
}
