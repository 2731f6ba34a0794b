/*
 * Holds what a suspended handleAcceptOperation call keeps between suspensions: the handler, the
 * MediaResponse, the state label and the last result. invokeSuspend stores the result and sets the
 * sign bit of label. It then re-enters handleAcceptOperation with a null response argument and
 * this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.calls.data.remote.wms

import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class HandleAcceptOperationContinuation(
    private val handler: CallsEventHandler,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    internal var savedHandler: CallsEventHandler? = null

    internal var savedResponse: MediaResponse? = null

    internal var label: Int = 0

    var result: Result<Any?>? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return CallsEventHandler.handleAcceptOperation(handler, null, this)
    }
}
