package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Leaves the visitor's question as a missed conversation when no operator can take it; the
 * question, department and page go to the server with it.
 */
class LeaveAsMissedConversationUseCase(private val conversationsRepository: ConversationsRepository) {
    /**
     * The visitor id comes from the stored chat matching the acknowledgement key by any id. It is
     * null when no chat matches.
     */
    suspend operator fun invoke(chatId: String?, acknowledgementKey: String, departmentId: String?, message: String, pageTitle: String?) =
        conversationsRepository.leaveAsMissedConversation(
            acknowledgementKey,
            LiveChatUtil.getChatWithAnyId(acknowledgementKey)?.visitorid,
            JsonObject().apply {
                // Null values are kept as JSON null in the string, for example "chat_id":null when
                // [chatId] is null.
                addProperty("acknowledgement_key", acknowledgementKey)
                addProperty("chat_id", chatId)
                addProperty("department_id", departmentId)
                addProperty("question", message)
                addProperty("page_title", pageTitle)
            }.toString(),
            null,
            null,
            ConversationType.Chat
        )
}
