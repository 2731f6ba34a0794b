package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the chat with the given chat's chid from the local store on the IO dispatcher.
 */
internal suspend fun fetchChat(chat: SalesIQChat) =
  chat.let { withContext(Dispatchers.IO) { LiveChatUtil.getChat(it.chid) } }
