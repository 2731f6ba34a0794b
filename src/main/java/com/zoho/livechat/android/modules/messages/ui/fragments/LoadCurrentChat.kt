/*
 * Fetches the chat for the fragment's currentChatId through LiveChatUtil, possibly returning null.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun ChatFragment.loadCurrentChat(): SalesIQChat? {
    return LiveChatUtil.getChat(currentChatId)
}
