/*
 * Reports a failed bot trigger to the conversation's start-chat callback as a BotsTriggerFailed
 * error.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper

internal suspend fun ChatFragment.botsTriggerFailed(currentConversationId: String) {
    ConversationsHelper.invokeStartChatCallback(currentConversationId, SalesIQResult(SalesIQError.BotsTriggerFailed))
    // Runs after the callback, so the failure is reported before the acknowledgement id is
    // cleared.
    ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(currentConversationId)
}
