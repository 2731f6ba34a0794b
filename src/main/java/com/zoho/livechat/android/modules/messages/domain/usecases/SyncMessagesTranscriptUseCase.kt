package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

/**
 * Fetches a chat's messages from the server, as [MessageSyncType] says, and keeps what the fetch
 * tells of the chat's transcript.
 */
class SyncMessagesTranscriptUseCase(val messagesRepository: MessagesRepository) {
    /**
     * The tenth argument to syncMessages is always true here; every other value is passed through
     * positionally, so this order must match the repository's parameters.
     */
    suspend operator fun invoke(
        acknowledgementKey: String?,
        conversationId: String?,
        chatId: String,
        rChatId: String?,
        messageUId: String?,
        fromTime: Long?,
        toTime: Long?,
        isProactiveChat: Boolean,
        syncType: MessageSyncType,
        forceSync: Boolean
    ) = messagesRepository.syncMessages(
        acknowledgementKey,
        conversationId,
        chatId,
        rChatId,
        messageUId,
        fromTime,
        toTime,
        isProactiveChat,
        syncType,
        true,
        forceSync
    )

    /** Which messages to fetch: older ones, the newest, or those changed while disconnected. */
    enum class MessageSyncType {
        Top,
        Bottom,
        Reconnection
    }
}
