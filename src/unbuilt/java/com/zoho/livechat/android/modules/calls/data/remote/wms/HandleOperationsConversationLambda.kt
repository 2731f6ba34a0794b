/*
 * Runs as a suspend block on a CoroutineScope. invoke builds a fresh copy through create, bound to
 * the given continuation, and runs its body at once. The body never suspends: it looks up the chat
 * through the handler's conversationsLocalDataSource and then sends the broadcast.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.calls.data.remote.wms

import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Broadcasts a chat refresh for the chat of the call's conversation.
 */
internal class HandleOperationsConversationLambda(
    private val handler: CallsEventHandler,
    private val response: MediaResponse,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Any?>, Any?> {

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as HandleOperationsConversationLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows any failure passed in, so a failed start never reaches the lookup.
        result.getOrThrow()

        val chat =
            this
                .handler
                .conversationsLocalDataSource
                .getChatFromConversationId(this.response.conversationId)




        // When no chat matches the conversation id, both ids are sent as null; the broadcast is
        // not skipped.
        CallsEventHandler.sendBroadcast(chat?.chid, chat?.convID, "refreshchat")

        return Unit
    }

    override fun create(p1: Any?, p2: Continuation<*>): Continuation<Unit> {
        val completionParam = p2 as Continuation<Any?>
        return HandleOperationsConversationLambda(
            handler,
            response,
            completionParam
        )
    }
}
