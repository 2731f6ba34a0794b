/*
 * Wraps the remote calls source: each request sends the screen name from common preferences along
 * with a media id or secret key, then turns the raw response into a SalesIQResult. One shared
 * instance is made on the first getInstance call under a lock, and its data sources are fetched
 * lazily on first use.
 */
package com.zoho.livechat.android.modules.calls.data.repositories

import com.zoho.livechat.android.modules.calls.data.remote.CallsRemoteDataSource
import com.zoho.livechat.android.modules.calls.domain.entities.CallStatus
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse.Error.ErrorResponse
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.data.remote.responses.toSalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource

/**
 * The `CallsRepository` class is responsible for managing call status information by interacting with a remote data source.
 */
class CallsRepository {

    companion object {
        internal var instance: CallsRepository? = null
        internal val instanceLock = Any()

        /**
         * The check and the creation happen in one synchronized block, so concurrent callers get
         * the same instance.
         */
        fun getInstance(): CallsRepository {
            return synchronized(instanceLock) {
                instance ?: CallsRepository().also { instance = it }
            }
        }
    }

    private val callsRemoteDataSource by lazy { CallsRemoteDataSource.getInstance() }
    private val conversationsLocalDataSource by lazy { ConversationsLocalDataSource.getInstance() }
    private val commonPreferencesLocalDataSource by lazy { CommonPreferencesLocalDataSource.getInstance() }

    suspend fun checkStatus(mediaId: String): SalesIQResult<CallStatus?> {
        val response = callsRemoteDataSource.checkStatus(
            screenName = screenName,
            mediaId = mediaId,
        )
        // Only the status is kept, wrapped in CallStatus. If data is null, a CallStatus built from
        // null is still returned, and the response's success or error state carries over.
        return response.copy(data = CallStatus(response.data?.status)).toSalesIQResult()
    }

    val screenName: String
        get() = with(commonPreferencesLocalDataSource) {
            // Throws NullPointerException when no screen name is stored, so checkStatus and
            // initiateCall must run only after it is set.
            screenName!!
        }

    /**
     * @param secretKey The encrypted chat id or visitor id
     * @param initiationType The initialization type of the call
     */
    suspend fun initiateCall(
        secretKey: String,
        initiationType: String,
    ): SalesIQResult<Unit> {
        val response = callsRemoteDataSource.media(
            screenName = screenName,
            secretKey = secretKey
        )
        if (!response.isSuccess) {
            val error = response.error ?: ErrorResponse(ErrorResponse.Error(-1, "Error is null"))
        }
        // The response payload is replaced with Unit, so only the success or error state reaches
        // the caller.
        return response.copy(
            data = Unit
        ).toSalesIQResult()
    }
}
