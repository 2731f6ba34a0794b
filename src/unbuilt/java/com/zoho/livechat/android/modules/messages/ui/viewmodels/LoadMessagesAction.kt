/*
 * Fetches the message stream for a conversation. For every list it emits, it launches a check that
 * clears the reply or edit selection when the selected message is deleted.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal class LoadMessagesAction(
    private val model: ChatViewModel,
    private val conversationId: String,
    private val chatId: String
) {
    suspend fun run(scope: CoroutineScope) {
        val result = model.getMessagesUseCase(
            conversationId = conversationId,
            chatId = chatId
        )

        if (result.isSuccess()) {
            // collect suspends until the flow completes, so run does not return while the stream
            // stays open. Each check runs in its own coroutine in scope, so collection is not held
            // up by it.
            @Suppress("UNCHECKED_CAST")
            (result.data as Flow<List<Message>>).collect { messages ->
                // Drops the reply/edit selection once its message is deleted
                scope.launch {
                    ResetDeletedMessageAction(messages, model).run()
                }
            }
        }
    }
}
