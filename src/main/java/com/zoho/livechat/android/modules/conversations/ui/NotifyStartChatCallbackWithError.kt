/*
 * Reports a failed chat start by passing the given error, wrapped as a result, to the start-chat
 * callback for the acknowledgement id.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult

internal suspend fun notifyStartChatCallbackWithError(acknowledgementId: String, error: SalesIQError) {
    // The result is built from the error alone, and nothing else is changed here.
    ConversationsHelper.invokeStartChatCallback(acknowledgementId, SalesIQResult(error))
}
