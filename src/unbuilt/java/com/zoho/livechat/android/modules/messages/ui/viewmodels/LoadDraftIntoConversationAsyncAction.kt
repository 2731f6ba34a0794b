/*
 * Loads the saved draft for the view model's current chat id and does nothing when that id is
 * null.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

internal class LoadDraftIntoConversationAsyncAction(
    private val model: ChatViewModel
) {
    suspend fun run() {
        model.chatId?.let {
            model.loadDraftIntoConversation(it)
        }
    }
}
