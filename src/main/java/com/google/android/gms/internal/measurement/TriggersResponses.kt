package com.google.android.gms.internal.measurement

import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse

/**
 * The triggers' remote answers.
 */
object TriggersResponses {

    /**
     * The failure for an answer that was not successful and brought no error body to read.
     */
    fun <T> failureWithoutErrorBody(companion: SalesIQResponse.Companion): SalesIQResponse<T> =
        companion.failure(Exception("The server's answer was unsuccessful and had no error body"))
}
