/*
 * Wraps the trigger REST endpoints so that each call returns a SalesIQResponse instead of
 * throwing. Each public suspend method passes its arguments to a Retrofit service, sometimes
 * packed into a payload object, and runs that call through safeApiCall. safeApiCall catches
 * exceptions and turns the HTTP status, body and error body into a success or a failure. Callers
 * share one instance through getInstance.
 */
package com.zoho.livechat.android.modules.triggers.data.remote

import com.google.android.gms.internal.measurement.TriggersResponses
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.toError
import com.zoho.livechat.android.modules.triggers.data.remote.entities.payloads.TriggerAcknowledgePayload
import com.zoho.livechat.android.modules.triggers.data.remote.entities.payloads.TriggerInitiationPayload
import com.zoho.livechat.android.modules.triggers.data.remote.services.TriggersApiService
import retrofit2.Response

class TriggersRemoteDataSource {

    /**
     * The service is built on first access, so DataModule.retrofitInstance is read at the first
     * API call rather than when this object is constructed.
     */
    private val triggersApiService by lazy {
        DataModule.retrofitInstance.create(TriggersApiService::class.java)
    }

    suspend fun initiateTrigger(
        rule_id: String,
        accountId: String,
        processId: String,
        channelId: String,
        visitorId: String,
        installationId: String,
        eventId: String,
        visitor_sessionId: String,
        response_id: String,
        phone: String,
        email: String,
        session_info: JsonObject
    ) = safeApiCall {
        triggersApiService.initiateTrigger(
            rule_id,
            processId,
            TriggerInitiationPayload(
                accountId,
                channelId,
                visitorId,
                installationId,
                eventId,
                visitor_sessionId,
                response_id,
                phone,
                email,
                session_info
            )
        )
    }

    suspend fun initiateVTSTrigger(
        rule_id: String,
        accountId: String
    ) = safeApiCall {
        triggersApiService.initiateVTSTrigger(
            rule_id, accountId
        )
    }

    suspend fun updateTrigger(
        rule_id: String,
        responseId: String,
        channelId: String,
        visitor_sessionId: String,
        installationId: String
    ) = safeApiCall {
        // Only the channel, visitor session and installation ids go into the acknowledge payload;
        // rule and response ids are passed separately.
        triggersApiService.updateTrigger(
            rule_id,
            responseId,
            TriggerAcknowledgePayload(
                channelId, visitor_sessionId, installationId
            )
        )
    }

    /** The brand's trigger rules. */
    suspend fun getTriggerRules(screenName: String, appId: String) = safeApiCall {
        triggersApiService.getTriggerRules(screenName, appId)
    }

    // Runs the call and maps the HTTP outcome (body, error body or exception) to a SalesIQResponse.
    private suspend inline fun <T> safeApiCall(
        apiCall: suspend () -> Response<SalesIQRestResponse<T>>
    ): SalesIQResponse<T> {
        // Exceptions from the call or from the mapping below end up in result; every handled path
        // instead returns from safeApiCall directly, since these lambdas are inline.
        val result = runCatching {
            val response = apiCall()
            // The code comes from the raw response so that failures and empty successes still
            // carry the HTTP status.
            val code = response.raw().code
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    // The returns inside this block leave safeApiCall itself, so onFailure runs
                    // only when building the success result throws.
                    runCatching {
                        return if (body.data != null) {
                            // Response time is taken from the raw timestamps: a request sent at
                            // 1000 ms and answered at 1250 ms gives 250.
                            SalesIQResponse.success(
                                body.data,
                                response.raw().code,
                                body.moreDataAvailable,
                                body.syncTime,
                                response.raw().headers.toMap(),
                                response.raw().receivedResponseAtMillis - response.raw().sentRequestAtMillis
                            )
                        } else {
                            // With null data, the paging flag, sync time, headers and timing are
                            // dropped, and only the status code is kept.
                            SalesIQResponse.success(null, code)
                        }
                    }.onFailure {
                        // If parsing an error from the response gives null, the body's toString
                        // becomes the exception message.
                        val error = response.toError(DataModule.gson)
                        return if (error != null) {
                            SalesIQResponse.failure(error, code)
                        } else {
                            SalesIQResponse.failure(Exception(body.toString()))
                        }
                    }
                }
                // Reached only for a successful response whose body is null.
                return SalesIQResponse.success(null, code)
            } else {
                val errorBody = response.errorBody()
                // A non-2xx response with no error body returns nothing here and falls through to
                // the check below.
                if (errorBody != null) {
                    val error = response.toError(DataModule.gson)
                    return if (error != null) {
                        SalesIQResponse.failure(error, code)
                    } else {
                        SalesIQResponse.failure(Exception(errorBody.toString()))
                    }
                }
            }
        }
        // exception is null only when the call finished as a non-2xx response without an error
        // body, so the last branch covers just that case.
        val exception = result.exceptionOrNull()
        return if (exception != null) {
            SalesIQResponse.failure(exception)
        } else {
            TriggersResponses.failureWithoutErrorBody(SalesIQResponse.Companion)
        }
    }

    companion object {
        private var instance: TriggersRemoteDataSource? = null
        private val lock = Any()

        fun getInstance(): TriggersRemoteDataSource {

            // The lock makes concurrent first calls create a single instance; later calls return
            // that instance.
            synchronized(lock) {
                if (instance == null)
                    instance = TriggersRemoteDataSource()
            }

            return instance!!
        }
    }
}
