/*
 * Looks up a chat by its conversation id through LiveChatUtil, and the result may be null.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun ChatFragment.loadChatFromConvId(conversationId: String): SalesIQChat? {
    return LiveChatUtil.getChatFromConvID(conversationId)
}
