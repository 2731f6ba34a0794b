package com.zoho.livechat.android.modules.calls.data.remote

import com.zoho.livechat.android.modules.calls.data.model.CheckStatusResponse
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.safeApiCall
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The server's call (media) calls: asking for a call in a conversation, and a call's status.
 */
class CallsRemoteDataSource {

    /**
     * A new service is created on every access.
     */
    private val callApiService: CallApiService
        get() = DataModule.retrofitInstance.create(CallApiService::class.java)

    /** Asks for a call in the conversation that [secretKey] names: its encrypted chat id or its id. */
    suspend fun media(screenName: String, secretKey: String): SalesIQResponse<MediaResponse> = safeApiCall(DataModule.gson) {
        // The body is a JSON object with the single field secret_key.
        val body = DataModule.gson.toJson(mapOf("secret_key" to secretKey)).toRequestBody("application/json".toMediaType())
        callApiService.media(screenName, body)
    }

    /** The status of the call with the id [mediaId]. */
    suspend fun checkStatus(screenName: String, mediaId: String): SalesIQResponse<CheckStatusResponse> = safeApiCall(DataModule.gson) {
        callApiService.status(screenName, mediaId)
    }

    companion object {
        @Volatile
        private var instance: CallsRemoteDataSource? = null

        /**
         * Double-checked with a volatile field: only one instance is built, and other threads see
         * it once it is set.
         */
        fun getInstance(): CallsRemoteDataSource = instance ?: synchronized(this) {
            instance ?: CallsRemoteDataSource().also { instance = it }
        }
    }
}
