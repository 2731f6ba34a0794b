/*
 * Waits for the chat's question-message flow to emit once, then returns the first message in that
 * list.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message

import kotlinx.coroutines.flow.first

/** Returns the first question message in the chat, or null. */
internal class GetQuestionBlockingAction(
    private val viewModel: ChatViewModel,
    private val chatId: String
) {
    suspend fun run(): Message? {
        val result = viewModel.getMessagesUseCase(null, chatId, Message.Type.Question)
        // If the result holds no flow, the method returns null.
        val flow = result.data ?: return null
        // first() suspends for only one emission.
        val list = flow.first()
        // A null or empty list also gives null.
        return list?.takeIf { it.isNotEmpty() }?.first()
    }
}
