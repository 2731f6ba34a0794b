/*
 * Sends a debug report to the server: the DebugInfo is turned into a JSON body with the module's
 * Gson and posted through CommonApiService, and safeApiCall maps the answer, its error body or any
 * thrown exception to a SalesIQResponse.
 */
package com.zoho.livechat.android.modules.common.data.remote

import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.entities.DebugInfo
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.safeApiCall
import com.zoho.livechat.android.modules.common.data.remote.services.CommonApiService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The server's common calls: the debug log.
 */
class CommonRemoteDataSource {

    suspend fun logDebugInfo(screenName: String, info: DebugInfo): SalesIQResponse<Unit> = safeApiCall(DataModule.gson) {
        // The service is built inside the call from the current retrofitInstance, so a changed
        // base URL takes effect, and a missing one fails the response instead of throwing.
        DataModule.retrofitInstance.create(CommonApiService::class.java)
            .logDebugInfo(screenName, DataModule.gson.toJson(info).toRequestBody("application/json".toMediaType()))
    }
}
