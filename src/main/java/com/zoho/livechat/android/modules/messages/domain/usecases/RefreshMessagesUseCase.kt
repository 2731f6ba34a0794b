package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Brings up to now the message times of a conversation that the server has not created yet: one
 * with no chat, or whose chat has no visitor id.
 */
internal class RefreshMessagesUseCase(val messagesRepository: MessagesRepository) {
    suspend operator fun invoke(acknowledgementKey: String?, chatId: String): SalesIQResult<Int> {
        val chat = LiveChatUtil.getChatFromConvID(acknowledgementKey) ?: LiveChatUtil.getChat(chatId)
        return if (chat?.visitorid == null) messagesRepository.refreshDateDifferenceContents(acknowledgementKey, chatId) else SalesIQResult(0)
    }
}
