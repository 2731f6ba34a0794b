package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult

/**
 * Wraps the error in a result and reports it; a null callback makes this a no-op, so callers may
 * pass null.
 */
internal suspend fun invokeErrorCallback(callback: ZohoSalesIQResultCallback?, salesIQError: SalesIQError) {
    callback?.onComplete(SalesIQResult(salesIQError))
}
