package com.zoho.livechat.android.modules.common.result

/**
 * The outcome of one of the module's operations: its data on success, or the error that failed it.
 */
class SalesIQResult<out T>(val data: T? = null, val error: Throwable? = null) {

    constructor(error: Error) : this(null, error)

    /**
     * The same outcome with other data, as callers re-wrap a success.
     */
    fun <R> copy(data: R?): SalesIQResult<R> = SalesIQResult(data, error)

    @get:JvmName("isSuccessful")
    val isSuccess: Boolean
        get() = error == null

    fun isSuccess(): Boolean = error == null

    /**
     * An error that the server or the module's rules gave, with its code.
     */
    class Error(message: String?, val code: Int?) : Throwable(message)

    companion object {
        fun <T> success(data: T? = null): SalesIQResult<T> = SalesIQResult(data)

        fun <T> failure(throwable: Throwable): SalesIQResult<T> = SalesIQResult(null, throwable)
    }
}
