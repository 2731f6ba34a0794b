/*
 * After a reopen succeeds, reloads the chat on the IO dispatcher and reports it as a successful
 * start-chat result for its conversation id.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatFragment.handleReopenSuccess() {
    val chat = withContext(Dispatchers.IO) {
        chatWithAnyIdLookup()
    }
    // If no chat is found, no callback is made.
    chat?.apply {
        ConversationsHelper.invokeStartChatCallback(
            salesIQChat?.convID!!,
            SalesIQResult(this)
        )
    }
}
