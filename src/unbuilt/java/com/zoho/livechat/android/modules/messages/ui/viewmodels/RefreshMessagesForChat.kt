package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Refreshes the date difference contents of a chat's messages.
 *
 * The chat is looked up by the acknowledgement key first and, if not found, by the chat ID.
 * The refresh is triggered only when no chat is found or the chat has no visitor ID.
 *
 * @param acknowledgementKey The acknowledgement key used to find the chat.
 * @param chatId The ID of the chat for which messages need to be refreshed.
 */
suspend fun ChatViewModel.refreshMessagesForChat(acknowledgementKey: String, chatId: String) {
    // The acknowledgement key is tried as a conversation ID first, because a chat may not yet have
    // a chat ID when it is created from an acknowledgement.
    var chat: SalesIQChat? = LiveChatUtil.getChatFromConvID(acknowledgementKey)
    if (chat == null) {
        chat = LiveChatUtil.getChat(chatId)
    }
    // The refresh runs only when the chat is missing or its visitor ID is null; a chat with a
    // visitor ID skips it.
    chat?.visitorid ?: refreshMessages.messagesRepository.refreshDateDifferenceContents(acknowledgementKey, chatId)
}
