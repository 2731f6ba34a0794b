/*
 * Runs the multiple-chat restriction check on the IO dispatcher and passes its Boolean result to
 * onComplete. withContext hands control back to the caller's context when the check is done. The
 * callback therefore runs after the check, in the context that started this coroutine. invoke
 * builds a fresh instance through create and drives invokeSuspend; savedOnComplete keeps the
 * callback across the single pause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.zoho.livechat.android.modules.messages.ui.viewmodels

import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatViewModelIsMultipleChatRestrictedAsyncLambda(
    @JvmField val onComplete: Function1<Boolean, Unit>,
    continuation: Continuation<Any?>? // 2 is the arity of the lambda function
) : SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * 0 means not started and 1 means waiting on the check; any other value throws.
     */
    @JvmField
    var label: Int = 0
    /**
     * Read with !! in branch 1, so it is set before label becomes 1.
     */
    @JvmField
    var savedOnComplete: Function1<Boolean, Unit>? = null

    public override fun invokeSuspend(it: Result<Any?>): Any? {
        val callback: Function1<Boolean, Unit>
        val restricted: Any?
        val suspended: Any = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                it.getOrThrow()
                // Created with no continuation. Starting it through withContext goes through its
                // create, which builds a copy bound to the real completion.
                val restrictionCheck = ChatViewModelIsMultipleChatRestrictedInnerLambda(2, null)
                callback = onComplete
                savedOnComplete = callback
                label = 1
                // The restriction check runs on the IO dispatcher
                restricted = (suspend {
                    // This call pauses whenever the dispatcher switch actually hands the work to
                    // another thread.
                    withContext(Dispatchers.IO, restrictionCheck as suspend CoroutineScope.() -> Any?)
                }).startCoroutineUninterceptedOrReturn(this)
                if (restricted === suspended) {
                    return suspended
                }
            }
            1 -> {
                callback = savedOnComplete!!
                // A failure inside the check is rethrown here, so onComplete is not called.
                restricted = it.getOrThrow()
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // The cast requires the check to return a Boolean; any other value throws
        // ClassCastException before the callback runs.
        callback.invoke(restricted as Boolean)
        return Unit
    }

    public override fun create(p1: Any?, p2: Continuation<*>): Continuation<Unit> {
        return ChatViewModelIsMultipleChatRestrictedAsyncLambda(onComplete, p2 as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as ChatViewModelIsMultipleChatRestrictedAsyncLambda).invokeSuspend(Result.success(Unit))
    }
}
