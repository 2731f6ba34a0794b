package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat

/**
 * Suspend lambda that hands the resulting chat (or null) of the leave as missed flow to [onComplete].
 * 
 * @param onComplete Callback invoked with the chat
 * @param chat The chat to deliver, or null if the operation failed
 */
internal class LeaveAsMissedCallbackLambda(
    private val onComplete: (SalesIQChat?) -> Unit,
    private val chat: SalesIQChat?,
) : suspend () -> Unit {
    /**
     * This mirrors InvokeCallbackLambda; the chat passed in is delivered unchanged, including null
     * on failure.
     */
    override suspend fun invoke() {
        onComplete.invoke(chat)
    }
}
