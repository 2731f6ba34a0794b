/*
 * Same delegation as fetchOpenChatIds: a suspending call to LiveChatUtil.getAllOpenChatIds, result
 * unchanged.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun fetchOpenChatIds2() = LiveChatUtil.getAllOpenChatIds()
