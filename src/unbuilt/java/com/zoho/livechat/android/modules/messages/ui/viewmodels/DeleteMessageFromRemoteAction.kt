package com.zoho.livechat.android.modules.messages.ui.viewmodels

/**
 * Deletes a message from the remote server. Resets reply/edit state on success
 * when the deleted message is the one being replied to or edited.
 */
internal class DeleteMessageFromRemoteAction(
    private val viewModel: ChatViewModel,
    private val conversationId: String,
    private val messageUId: String
) {
    suspend fun run() {
        // Failures are ignored silently; nothing is reported back to the caller.
        val result = viewModel.deleteMessage.messagesRepository.deleteMessageFromRemote(conversationId, messageUId)
        if (result.isSuccess) {
            // Reply and edit state are cleared only after a successful remote delete; on failure
            // the composer state is kept.
            if (viewModel.replyMessageUId.value == messageUId) viewModel.resetMessageActionState()
            else if (viewModel.currentEditMessage.value?.uniqueID == messageUId) viewModel.resetMessageActionState()
        }
    }
}
