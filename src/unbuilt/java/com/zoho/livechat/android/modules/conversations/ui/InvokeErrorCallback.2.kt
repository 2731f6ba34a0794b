package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult

internal fun invokeErrorCallback(
    callback: ZohoSalesIQResultCallback?, legacyCallback: ZohoSalesIQResultCallback?, acknowledgementKey: String?,
    salesIQError: SalesIQError,
) {
    // Both callbacks get the same error; afterwards the acknowledgement id is cleared only if it
    // matches this key.
    callback?.onComplete(SalesIQResult(salesIQError))
    legacyCallback?.onComplete(SalesIQResult(salesIQError))
    ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
}
