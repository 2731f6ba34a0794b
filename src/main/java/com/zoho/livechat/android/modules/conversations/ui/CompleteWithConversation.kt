/*
 * Completes the callback with a result that holds the chat mapped to a conversation, or holds null
 * when chat is null.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult

@JvmSynthetic
internal fun completeWithConversation(callback: ZohoSalesIQResultCallback, chat: SalesIQChat?) {
    callback.onComplete(SalesIQResult(if (chat != null) ConversationsHelper.mapToSalesIQConversation(chat) else null))
}
