/*
 * Passes the visitor chat to the callback wrapped in a result, with no mapping. @JvmSynthetic
 * keeps this helper out of Java source.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult

@JvmSynthetic
internal fun completeWithVisitorChat(callback: ZohoSalesIQResultCallback, result: VisitorChat) {
    callback.onComplete(SalesIQResult(result))
}
