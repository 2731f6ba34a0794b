/*
 * Completes an optional callback with a successful Unit result; when the callback is null, nothing
 * runs and null returns.
 */
package com.zoho.livechat.android.modules.core.ui.helpers

import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult

internal suspend fun invokeSuccessCallback(callback: ZohoSalesIQResultCallback<Unit>?): Unit? =
    callback?.onComplete(SalesIQResult(Unit))
