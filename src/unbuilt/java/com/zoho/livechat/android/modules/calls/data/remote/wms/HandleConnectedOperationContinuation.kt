/*
 * Holds the state label and last result of a suspended handleConnectedOperation call. When
 * resumed, it stores the result, sets the sign bit of label and re-enters handleConnectedOperation
 * with a null argument and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.calls.data.remote.wms

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class HandleConnectedOperationContinuation(
    private val handler: CallsEventHandler,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    internal var label: Int = 0

    var result: Result<Any?>? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return CallsEventHandler.handleConnectedOperation(handler, null, this)
    }
}
