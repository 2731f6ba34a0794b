/*
 * Prepares the chat screen: it resolves the chat record when needed, passes its ids to the view
 * model, builds the view, then runs resume handling.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatFragment.initChatViewData() {
    // A missing chat id is only logged; initialization still continues
    runCatching {
        val currentChatId = currentChatId ?: throw Exception("Chat id is empty")
    }.onFailure {
        LiveChatUtil.log(it)
    }

    // If either value is unset, storage is queried on the IO dispatcher, and a chat that is found
    // supplies the conversation id.
    if(currentConversationId == null || this.salesIQChat == null) {
        this.salesIQChat = withContext(Dispatchers.IO) { lookUpChat() }
        salesIQChat?.let { currentConversationId = it.convID }
    }

    // The chat id falls back to the looked-up chat's id, then to a fixed placeholder.
    chatViewModel.setAndRefreshCurrentConversationData(
        currentConversationId,
        currentChatId ?: salesIQChat?.chid ?: "temp_chid"
    )
    initializeChatView()
    doOnResume()
}
