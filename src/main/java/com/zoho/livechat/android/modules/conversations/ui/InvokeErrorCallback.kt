/*
 * Wraps a SalesIQError in a SalesIQResult and passes it to each non-null callback's onComplete.
 * One overload notifies a single callback; the other two notify a callback and a legacy callback,
 * then have ConversationsHelper clear the start-chat acknowledgement id if it matches the given
 * key.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult

internal suspend fun invokeErrorCallback(callback: ZohoSalesIQResultCallback?, salesIQError: SalesIQError) {
    callback?.onComplete(SalesIQResult(salesIQError))
}

/**
 * Non-suspending variant whose acknowledgement key may be null, unlike the suspending overload
 * below, which requires a non-null id.
 */
internal fun invokeErrorCallback(
    callback: ZohoSalesIQResultCallback?, legacyCallback: ZohoSalesIQResultCallback?, acknowledgementKey: String?,
    salesIQError: SalesIQError,
) {
    callback?.onComplete(SalesIQResult(salesIQError))
    legacyCallback?.onComplete(SalesIQResult(salesIQError))
    ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
}

internal suspend fun invokeErrorCallback(
    callback: ZohoSalesIQResultCallback?,
    error: SalesIQError,
    legacyCallback: ZohoSalesIQResultCallback?,
    acknowledgementId: String
) {
    callback?.onComplete(SalesIQResult(error))
    legacyCallback?.onComplete(SalesIQResult(error))
    ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementId)
}
