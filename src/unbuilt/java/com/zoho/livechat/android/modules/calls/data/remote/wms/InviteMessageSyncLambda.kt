/*
 * Runs messagesRepository.syncMessages as a suspend block with two states. State 0 reads the
 * conversation and chat ids from the shared chat reference and from the response. It sets label to
 * 1 and starts the sync with this lambda as its continuation. If the sync suspends, its completion
 * re-enters in state 1, which only rethrows a failure. The sync's result is ignored on both paths.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.calls.data.remote.wms

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Syncs the newest messages of the chat the call belongs to.
 */
internal class InviteMessageSyncLambda(
    private val response: MediaResponse,
    private val handler: CallsEventHandler,
    completion: Continuation<Any?>?,
    private val chat: Ref.ObjectRef<SalesIQChat>,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Any?>, Any?> {

    private var label = 0

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as InviteMessageSyncLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED

        when (this.label) {
            0 -> {
                result.getOrThrow()

                val messagesRepository = this.handler.messagesRepository
                val localChat = this.chat
                val convId = localChat.element?.convID
                val conversationId = this.response.conversationId
                // The chat reference must already hold a chat with a non-null chid. Otherwise this
                // throws NullPointerException before the label changes, while a null convID or
                // rchatid is simply passed on.
                val chId = localChat.element?.chid!!
                val chatId = localChat.element?.rchatid

                // Set before the sync starts, so that a later resumption enters branch 1 and does
                // not repeat the sync.
                this.label = 1

                val messageResult =
                    (suspend {
                        // The three nulls, the Bottom sync type and the three booleans are the
                        // same on every call. The block starts uninterceptedly, so it runs on the
                        // calling thread until it first suspends.
                        messagesRepository.syncMessages(
                            convId,
                            conversationId,
                            chId,
                            chatId,
                            null,
                            null,
                            null,
                            false,
                            SyncMessagesTranscriptUseCase.MessageSyncType.Bottom,
                            true,
                            false
                        )
                    }).startCoroutineUninterceptedOrReturn(this)

                if (messageResult == suspended) {
                    return suspended
                }
            }
            1 -> {
                result.getOrThrow()
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        return Unit
    }

    override fun create(p1: Any?, p2: Continuation<*>): Continuation<Unit> {
        val completionParam = p2 as Continuation<Any?>
        return InviteMessageSyncLambda(response, handler, completionParam, chat)
    }
}
