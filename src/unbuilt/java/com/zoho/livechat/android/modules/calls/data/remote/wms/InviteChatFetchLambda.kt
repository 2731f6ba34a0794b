/*
 * Turns the callback-based GetConversationsUtil into a suspend block with two states. In state 0
 * it wraps its own intercepted continuation in a SafeContinuation. It hands that to a
 * ChatBubbleCallback together with the chat reference, handler and response, then submits the
 * fetch to the executor. After that it either suspends, or finishes at once if the callback has
 * already resumed. A later resumption lands in state 1.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.calls.data.remote.wms

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.modules.common.ui.ChatBubbleCallback
import com.zoho.livechat.android.utils.GetConversationsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlin.coroutines.Continuation
import kotlin.coroutines.SafeContinuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches the conversations for the call's conversation id and suspends
 * until the fetch callback resumes the continuation.
 */
internal class InviteChatFetchLambda(
    private val response: MediaResponse,
    private val handler: CallsEventHandler,
    completion: Continuation<Any?>?,
    private val chat: Ref.ObjectRef<SalesIQChat>,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Any?>, Any?> {

    private var label = 0

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as InviteChatFetchLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED

        when (this.label) {
            0 -> {
                result.getOrThrow()
                val localChat = chat
                val handler = this.handler
                val response = this.response
                // The label must be 1 before the continuation can be resumed. The callback may
                // fire on another thread, and that resumption has to enter branch 1, not repeat
                // the fetch.
                this.label = 1
                val safeContinuation = SafeContinuation(
                    this.intercepted()
                )

                val callback = ChatBubbleCallback(localChat, handler, response, safeContinuation, 1)
                val getConversationsUtil = GetConversationsUtil(
                    LiveChatUtil.getAVUID(),
                    LiveChatUtil.getCVUID(),
                    callback
                )

                // The id is set before submission so the task already carries it when it runs.
                getConversationsUtil.conversationId = response.conversationId

                LiveChatUtil.submitTaskToExecutorServiceSafely(getConversationsUtil)

                // Gives COROUTINE_SUSPENDED if the callback has not resumed yet. If it resumed
                // first, its value comes back here, or its exception is thrown here.
                val intrinsicResult = safeContinuation.getOrThrow()

                if (intrinsicResult == suspended) {
                    return suspended
                }

                return Unit
            }
            // Reached only when the callback resumes after suspension; a failure it delivered is
            // rethrown, otherwise the block ends with Unit.
            1 -> {
                result.getOrThrow()
                return Unit
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    /**
     * Copies the response, handler and chat reference into a new instance; the scope argument is
     * not used.
     */
    override fun create(p1: Any?, p2: Continuation<*>): Continuation<Unit> {
        val completionParam = p2 as Continuation<Any?>
        return InviteChatFetchLambda(
            response, handler, completionParam, chat
        )
    }
}
