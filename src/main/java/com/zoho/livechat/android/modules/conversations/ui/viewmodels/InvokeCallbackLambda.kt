package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat

/**
 * Suspend lambda that hands the resulting chat (or null) of a new chat call to [onComplete].
 * 
 * @param onComplete Callback invoked with the chat
 * @param chat The chat to deliver, or null if the operation failed
 */
internal class InvokeCallbackLambda(
    private val onComplete: (SalesIQChat?) -> Unit,
    private val chat: SalesIQChat?
) : suspend () -> Unit {
    /**
     * The chat is captured at construction, so the callback gets the value chosen when this lambda
     * was built.
     */
    override suspend fun invoke() {
        onComplete.invoke(chat)
    }
}
