package com.zoho.livechat.android.modules.common.ui.result.entities

/**
 * What the SDK hands the app's callbacks: the data, or the error with its message.
 */
class SalesIQResult(val data: Any? = null, val error: SalesIQError? = null, val message: String? = error?.message) {

    constructor(error: SalesIQError) : this(null, error)

    /**
     * Success only means no error is set; data may still be null.
     */
    val isSuccess: Boolean
        get() = error == null
}
