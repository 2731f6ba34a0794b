package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository

/**
 * The text that the chat window shows in a chat's flow when something happens to the chat that no
 * one says in it: the brand's own text for the chat's kind of conversation, or the module's.
 */
class GetFlowMessageUseCase(private val conversationsRepository: ConversationsRepository) {
    /**
     * The flow text of [type] for the chat [chatId], which the repository chooses.
     */
    operator fun invoke(chatId: String, type: Type): String = conversationsRepository.getFlowMessage(chatId, type)

    /**
     * The events that have a flow message of their own.
     */
    enum class Type {
        /** Every operator is busy, so the visitor waits. */
        AgentsBusy,

        /** The chat goes to another operator. */
        ChatTransfer
    }
}
