/*
 * Reports a failed chat start to the start-chat callback for the current conversation id.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper

internal suspend fun ChatFragment.notifyStartChatError(errorCode: Int, errorMessage: String) {
    // The error code and message are wrapped unchanged in a dynamic error result.
    ConversationsHelper.invokeStartChatCallback(
        salesIQChat?.convID!!,
        SalesIQResult(SalesIQError.DynamicError(errorCode, errorMessage))
    )
}
