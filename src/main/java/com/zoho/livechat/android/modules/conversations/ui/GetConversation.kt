/*
 * Looks up a chat by any of its ids and reports it to the callback on the main thread. The
 * callback gets the visitor chat object when a chat is found, or a ConversationNotAvailable error
 * when none matches.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.utils.LiveChatUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun getConversation(chatId: String, callback: ZohoSalesIQResultCallback) {
    val chat = LiveChatUtil.getChatWithAnyId(chatId)
    val visitorChat = chat?.let {
        LiveChatUtil.getVisitorChatObject(it)
    }
    // Only the callback is switched to Main; the lookup runs on the caller's dispatcher.
    withContext(Dispatchers.Main) {
        if (chat == null) {
            callback.onComplete(SalesIQResult(SalesIQError.ConversationNotAvailable))
        } else {
            callback.onComplete(SalesIQResult(visitorChat))
        }
    }
}
