/*
 * Suspending wrapper that passes the possibly null id unchanged to LiveChatUtil.getChatWithAnyId.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun fetchChatWithAnyId(customChatId: String?) = LiveChatUtil.getChatWithAnyId(customChatId)
