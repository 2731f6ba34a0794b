package com.zoho.livechat.android.modules.triggers.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult as UiSalesIQResult

/**
 * Tells the start-chat callbacks under the key how the trigger that starts its chat went: the
 * stored chat once it started, or the server's error; then the key is free for another start.
 */
internal suspend fun completeStartChatWithTrigger(acknowledgementKey: String?, result: SalesIQResult<String>) {
    if (acknowledgementKey != null) {
        val error = result.error
        val chat = LiveChatUtil.getChatWithAnyId(acknowledgementKey)
        ConversationsHelper.invokeStartChatCallback(
            acknowledgementKey,
            when {
                error != null -> UiSalesIQResult(SalesIQError.DynamicError((error as? SalesIQResult.Error)?.code ?: -1, error.message))
                chat != null -> UiSalesIQResult(chat)
                else -> UiSalesIQResult(SalesIQError.UnknownError)
            }
        )
    }
    ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
}
