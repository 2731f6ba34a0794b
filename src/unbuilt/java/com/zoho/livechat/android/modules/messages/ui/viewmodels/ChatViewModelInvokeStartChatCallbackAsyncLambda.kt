/*
 * Finds the chat stored under the acknowledgement key and passes it, wrapped in a result, to the
 * shared start-chat callback handler, then finishes with Unit. invoke builds a fresh instance
 * through create and runs invokeSuspend. If the handler pauses, it later resumes this object,
 * which then lands in branch 1.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Only the acknowledgement key is kept; create copies it into each new instance.
 */
class ChatViewModelInvokeStartChatCallbackAsyncLambda(
    @JvmField val acknowledgementKey: String?,
    continuation: Continuation<Any?>? // 2 is the arity of the lambda function
) : SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * 0 means not started; 1 means waiting on the callback handler; any other value throws.
     */
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(it: Result<Any?>): Any? {
        val suspended: Any = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                it.getOrThrow()
                // The key is looked up as any kind of chat id; a miss yields null.
                val channel: SalesIQChat? = LiveChatUtil.getChatWithAnyId(acknowledgementKey)
                val result: SalesIQResult<SalesIQChat> = if (channel != null) {
                    SalesIQResult(channel)
                } else {
                    // A missing chat is reported as an UnknownError rather than skipped, so the
                    // handler is called in both cases.
                    SalesIQResult(SalesIQError.UnknownError)
                }
                // Set before the handler starts, because the handler may resume this object before
                // it returns.
                label = 1
                if ((suspend { ConversationsHelper.invokeStartChatCallback(acknowledgementKey, result) })
                        .startCoroutineUninterceptedOrReturn(this) === suspended
                ) {
                    return suspended
                }
            }
            // Resumed after the handler; this rethrows its failure, if any, and otherwise
            // finishes.
            1 -> it.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    /**
     * The scope argument is not used.
     */
    public override fun create(p1: Any?, completion: Continuation<*>): Continuation<Unit> {
        return ChatViewModelInvokeStartChatCallbackAsyncLambda(acknowledgementKey, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as ChatViewModelInvokeStartChatCallbackAsyncLambda).invokeSuspend(Result.success(Unit))
    }
}
