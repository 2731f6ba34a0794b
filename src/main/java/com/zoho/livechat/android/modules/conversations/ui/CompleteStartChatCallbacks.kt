/*
 * Completes and then removes the start-chat callbacks stored in ConversationsHelper under one key.
 * The modern callback gets the chat mapped to a conversation, and the legacy callback gets a
 * visitor chat object. Both get an error result when chat is null.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Returns the removed legacy callback if one was stored under key, otherwise null. The modern
 * callback is never returned.
 */
internal fun completeStartChatCallbacks(key: String, chat: SalesIQChat?, result: SalesIQResult): ZohoSalesIQResultCallback? {
    ConversationsHelper.startChatCallbacks[key]?.let { callback ->
        callback.onComplete(chat?.let {
            SalesIQResult(
                ConversationsHelper.mapToSalesIQConversation(it)
            )
        } ?: SalesIQResult(result.error ?: SalesIQError.UnknownError))
        // Removing the entry after onComplete means a later call with the same key finds nothing
        // for it.
        ConversationsHelper.startChatCallbacks.remove(key)
    }

    ConversationsHelper.startChatLegacyCallbacks[key]?.let { legacyCallback ->
        legacyCallback.onComplete(chat?.let {
            SalesIQResult(
                LiveChatUtil.getVisitorChatObject(
                    it
                )
            )
        } ?: SalesIQResult(result.error ?: SalesIQError.UnknownError))
        return ConversationsHelper.startChatLegacyCallbacks.remove(key)
    }

    return null
}
