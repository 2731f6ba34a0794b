/*
 * Resolves the fragment's chat by conversation ID first, falling back to the chat ID when that
 * lookup returns null.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal fun ChatFragment.lookupCurrentChat(): SalesIQChat? =
        LiveChatUtil.getChatFromConvID(currentConversationId) ?: LiveChatUtil.getChat(currentChatId)
