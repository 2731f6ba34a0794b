/*
 * Suspending wrapper returning LiveChatUtil.getAllOpenChatIds's result without changing it.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun fetchOpenChatIds() = LiveChatUtil.getAllOpenChatIds()
