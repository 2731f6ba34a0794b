package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult

internal suspend fun invokeErrorCallback(
    callback: ZohoSalesIQResultCallback?,
    error: SalesIQError,
    legacyCallback: ZohoSalesIQResultCallback?,
    acknowledgementId: String
) {
    // Both callbacks get separate result objects carrying the same error; either may be null.
    callback?.onComplete(SalesIQResult(error))
    legacyCallback?.onComplete(SalesIQResult(error))
    // Cleared only when the stored id still matches, so a newer start-chat request keeps its id.
    ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementId)
}
