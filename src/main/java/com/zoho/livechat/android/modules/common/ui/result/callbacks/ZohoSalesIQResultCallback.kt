package com.zoho.livechat.android.modules.common.ui.result.callbacks

import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult

/**
 * Told the outcome of an SDK call that the app made.
 */
fun interface ZohoSalesIQResultCallback {
    /**
     * Success and failure both arrive here; check result.isSuccess before reading data.
     */
    fun onComplete(result: SalesIQResult)
}
