/*
 * Holds what a suspended handleInviteOperation call keeps between suspensions: the handler, the
 * MediaResponse, a chat reference, a text, the state label and the last result. invokeSuspend
 * stores the result and sets the sign bit of label. It then re-enters handleInviteOperation with a
 * null response argument and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.calls.data.remote.wms

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

internal class HandleInviteOperationContinuation(
    private val handler: CallsEventHandler,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    internal var savedHandler: CallsEventHandler? = null

    internal var savedResponse: MediaResponse? = null

    internal var savedChat: Ref.ObjectRef<SalesIQChat>? = null

    internal var savedText: String? = null

    internal var label: Int = 0

    var result: Result<Any?>? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return CallsEventHandler.handleInviteOperation(handler, null, this)
    }
}
