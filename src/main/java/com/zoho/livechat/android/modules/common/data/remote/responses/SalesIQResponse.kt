package com.zoho.livechat.android.modules.common.data.remote.responses

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import retrofit2.Response

/**
 * A remote call's outcome: the data and the HTTP code, or what failed it.
 */
class SalesIQResponse<out T>(
    val data: T? = null,
    val error: Error? = null,
    val code: Int? = null,
    val moreDataAvailable: Boolean? = null,
    val syncTime: Long? = null
) {
    @get:JvmName("isSuccessful")
    val isSuccess: Boolean
        get() = error == null

    fun isSuccess(): Boolean = error == null

    fun <R> copy(data: R?): SalesIQResponse<R> = SalesIQResponse(data, error, code, moreDataAvailable, syncTime)

    /**
     * The server's error body, {"error": {"code": ..., "message": ...}}.
     */
    class Error(cause: Throwable?, val errorResponse: ErrorResponse?) :
        Throwable(errorResponse?.error?.message ?: cause?.message, cause) {

        val code: Int?
            get() = errorResponse?.error?.code

        data class ErrorResponse(@SerializedName("error") val error: Error?) {
            data class Error(@SerializedName("code") val code: Int?, @SerializedName("message") val message: String?)
        }
    }

    companion object {
        /**
         * The answer's headers and its round trip time, in milliseconds, may be given too; nothing
         * reads them yet, so they are not kept.
         */
        fun <T> success(
            data: T?,
            code: Int? = null,
            moreDataAvailable: Boolean? = null,
            syncTime: Long? = null,
            headers: Map<String, String>? = null,
            responseTime: Long? = null
        ) = SalesIQResponse(data, null, code, moreDataAvailable, syncTime)

        fun <T> failure(error: Throwable, code: Int? = null) =
            SalesIQResponse<T>(null, error as? Error ?: Error(error, null), code)
    }
}

/**
 * Reads the error body of a failed answer; null when it holds no error.
 */
fun Response<*>.toError(gson: Gson): SalesIQResponse.Error? = runCatching {
    gson.fromJson(errorBody()?.string(), SalesIQResponse.Error.ErrorResponse::class.java)
}.getOrNull()?.takeIf { it.error != null }?.let { SalesIQResponse.Error(null, it) }

/**
 * Runs a call to the server and maps the answer, its error body or the exception.
 */
suspend fun <T> safeApiCall(gson: Gson, apiCall: suspend () -> Response<SalesIQRestResponse<T>>): SalesIQResponse<T> =
    runCatching {
        val response = apiCall()
        val body = response.body()
        if (response.isSuccessful) {
            SalesIQResponse.success(body?.data, response.code(), body?.moreDataAvailable, body?.syncTime)
        } else {
            SalesIQResponse.failure(response.toError(gson) ?: Exception(response.message()), response.code())
        }
    }.getOrElse { SalesIQResponse.failure(it) }

/**
 * A failure keeps the server's code and message as a [SalesIQResult.Error].
 */
fun <T> SalesIQResponse<T>.toSalesIQResult(): SalesIQResult<T> = when (val error = error) {
    null -> SalesIQResult(data)
    else -> SalesIQResult(SalesIQResult.Error(error.message, error.code))
}

/**
 * A value the module already has, as a successful result.
 */
fun <T> T.toSalesIQResult(): SalesIQResult<T> = SalesIQResult(this)
