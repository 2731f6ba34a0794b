/*
 * Looks up a chat through the any-id lookup, using the current chat's conversation id.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal fun ChatFragment.chatWithAnyIdLookup(): SalesIQChat? = LiveChatUtil.getChatWithAnyId(salesIQChat?.convID)
