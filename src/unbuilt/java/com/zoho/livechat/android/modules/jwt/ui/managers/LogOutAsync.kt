/*
 * Logs this JWT user out through AuthenticationManager and turns the outcome into the public
 * result type. Then, on the main thread, it clears the channels flag and reports success or
 * failure to the optional callback.
 */
package com.zoho.livechat.android.modules.jwt.ui.managers

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.operation.SalesIQApplicationManager

internal suspend fun SalesIQJWTAuth.logOutAsync(
    shouldReinitialise: Boolean,
    callback: ZohoSalesIQResultCallback?
) {

    val salesIQResult = AuthenticationManager.logOut(
        shouldReInitialise = shouldReinitialise,
        salesIQAuth = this
    ).let { result ->
        if (result.isSuccess) {
            SalesIQResult(result.data)
        } else {
            // Every failure is replaced by UnknownError, so the original failure details are
            // dropped.
            SalesIQResult(SalesIQError.UnknownError)
        }
    }

    MobilistenCoroutine.dispatchInMain {
        // Cleared on both success and failure.
        SalesIQApplicationManager.canInitiateChannelsApi = false
        if (salesIQResult.isSuccess) {
            callback?.onComplete(SalesIQResult(Unit))
        } else {
            // The code and message here come from the UnknownError set above, with -1 used for a
            // missing code.
            callback?.onComplete(SalesIQResult(SalesIQError.DynamicError(salesIQResult.error?.code ?: -1, salesIQResult.error?.message ?: "")))
        }
    }
}
