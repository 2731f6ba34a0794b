/*
 * Suspending block for a failed result: it reports no chat to the completion callback first, then
 * turns the stored error into a string resource id for the error callback.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.entities.getErrorData

internal class LeaveAsMissedConversationErrorHandler(
    private val onComplete: (SalesIQChat?) -> Unit,
    private val onError: (message: Int?) -> Unit,
    private val error: SalesIQResult.Error,
) : suspend () -> Unit {
    override suspend fun invoke() {
        onComplete.invoke(null)
        // The error data is looked up under the Conversations module.
        val data = error.getErrorData(SalesIQError.Module.Conversations)
        onError.invoke(data.stringResourceId)
    }
}
