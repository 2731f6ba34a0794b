/*
 * Suspending wrapper exposing LiveChatUtil.getConnectedChatIds's result without changing it.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun getConnectedChatIds() = LiveChatUtil.getConnectedChatIds()
