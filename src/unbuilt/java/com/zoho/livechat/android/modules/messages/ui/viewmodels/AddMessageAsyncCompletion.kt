/*
 * Wraps a callback as a two-argument suspend block that, when started, rethrows any failed
 * incoming result and otherwise calls onComplete once and finishes with Unit. It has no suspension
 * point, so it keeps no label; invoke starts a fresh copy bound to the given continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.messages.ui.viewmodels

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class AddMessageAsyncCompletion(val onComplete: Function0<Unit>, completion: Continuation<Any?>) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return AddMessageAsyncCompletion(onComplete, completion as Continuation<Any?>)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as CoroutineScope, p2 as Continuation<Any?>) as AddMessageAsyncCompletion).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        onComplete.invoke()
        return Unit
    }
}
