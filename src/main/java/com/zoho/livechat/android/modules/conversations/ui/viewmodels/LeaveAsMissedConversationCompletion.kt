/*
 * Suspending block that ends the flow by passing no chat to the completion callback.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat

internal class LeaveAsMissedConversationCompletion(
    private val onComplete: (SalesIQChat?) -> Unit,
) : suspend () -> Unit {
    override suspend fun invoke() {
        onComplete.invoke(null)
    }
}
