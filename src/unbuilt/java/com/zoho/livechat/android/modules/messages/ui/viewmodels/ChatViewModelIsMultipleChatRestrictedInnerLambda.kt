/*
 * Calls the multiple-chat restriction check once and returns its value. The block has no pause
 * points, so it needs no label or saved state. The caller in this package starts it on the IO
 * dispatcher.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.utils.LiveChatUtil
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * The arity is passed in by the caller rather than fixed, and create always passes 2.
 */
class ChatViewModelIsMultipleChatRestrictedInnerLambda(arity: Int, continuation: Continuation<Any?>?) :
    SuspendLambda(arity, continuation), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows if the block was started with a failure.
        result.getOrThrow()
        return LiveChatUtil.checkMultipleChatRestriction()
    }

    public override fun create(message: Any?, completion: Continuation<*>): Continuation<Unit> {
        return ChatViewModelIsMultipleChatRestrictedInnerLambda(2, completion as Continuation<Any?>)
    }

    /**
     * Runs a fresh copy, so the instance built with a null continuation is never run itself.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as ChatViewModelIsMultipleChatRestrictedInnerLambda).invokeSuspend(Result.success(Unit))
    }
}
