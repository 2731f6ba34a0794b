package com.zoho.livechat.android.modules.triggers.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.conversations.ui.notifyStartChatCallbackWithError

/**
 * Tells the start-chat callbacks under the key that the trigger that starts its chat failed, with
 * the server's error, and frees the key for another start. A trigger that started waits for its
 * bot: the callbacks get the chat that the bot answers with (TriggersRepository.handleTriggerMessage),
 * or the window's wait for it runs out.
 */
internal suspend fun completeStartChatWithTrigger(acknowledgementKey: String?, result: SalesIQResult<String>) {
    // A successful start returns here and keeps the key taken until the bot's chat arrives.
    val error = result.error ?: return
    if (acknowledgementKey != null) {
        // An error that carries no server code is reported with code -1.
        notifyStartChatCallbackWithError(
            acknowledgementKey,
            SalesIQError.DynamicError((error as? SalesIQResult.Error)?.code ?: -1, error.message)
        )
    }
    // Runs whether or not a key was given.
    ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
}
