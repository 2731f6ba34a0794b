/*
 * Delivers a batch of messages either with simulated typing or by plain sync. With a typing delay,
 * all messages are added first, then each one in turn is marked as typing, held and cleared.
 * Without a delay, each message is synced individually.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message

import kotlinx.coroutines.delay

class SyncMessagesAsyncAction(
    private val typingDelayInSeconds: Long?,
    private val chatViewModel: ChatViewModel,
    private val messages: List<Message>
) {

    suspend operator fun invoke() = with(chatViewModel) {
        typingDelayInSeconds?.let { defaultTypingDelay ->
            addMessages.invoke(messages)
            messages.forEach { message ->
                updateMessageTypingStatus.invoke(
                    message.chatId,
                    message.id,
                    true
                )
                // The delay is in seconds, so a typingDelay of 2 waits 2000 ms; messages run one
                // after another, so the total wait is their sum.
                delay((message.meta?.typingDelay ?: defaultTypingDelay) * 1000)
                updateMessageTypingStatus.invoke(
                    message.chatId,
                    message.id,
                    null
                )
            }
        } ?: messages.forEach { message ->
            syncMessage.invoke(message, false)
        }
    }
}
