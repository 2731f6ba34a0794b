/*
 * Tells the start-chat callback for the current conversation that the chat is waiting for user
 * input because a pre-chat form is enabled. Nothing is sent when there is no current conversation
 * id.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper

internal suspend fun ChatFragment.startChatWhenWaitingForInput() {
    val conversationId = this.currentConversationId
    if (conversationId != null) {
        val result =
            SalesIQResult(SalesIQError.WaitingForUserInputToStartChatAsPreChatFormEnabled)
        ConversationsHelper.invokeStartChatCallback(conversationId, result)
    }
}
