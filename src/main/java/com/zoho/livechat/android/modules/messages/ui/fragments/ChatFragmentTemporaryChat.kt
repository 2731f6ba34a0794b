/*
 * Looks up a chat by temporary chat ID using the ordinary chat-ID lookup.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal fun getTemporaryChat(temporaryChatId: String): SalesIQChat? =
        LiveChatUtil.getChat(temporaryChatId)
