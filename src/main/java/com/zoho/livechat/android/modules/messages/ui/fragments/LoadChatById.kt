/*
 * Fetches the chat with the given id through LiveChatUtil and may return null.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun ChatFragment.loadChatById(chatId: String): SalesIQChat? {
    return LiveChatUtil.getChat(chatId)
}
