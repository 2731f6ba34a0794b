/*
 * Forwards an error for the given acknowledgement id to the start-chat callback as a result, with
 * no other side effects.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult

internal suspend fun notifyStartChatCallbackWithErrorFromBot(acknowledgementId: String, error: SalesIQError) {
    ConversationsHelper.invokeStartChatCallback(acknowledgementId, SalesIQResult(error))
}
