/*
 * Asks the conversations repository, reached through the view model's join use case, to join the
 * conversation with conversationId, and finishes with Unit. invoke builds a fresh instance through
 * create and drives invokeSuspend. If the repository call pauses, it resumes this object later in
 * branch 1, which only rethrows a failure or completes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.conversations.domain.usecases.JoinConversationUseCase
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * chatId is stored and copied by create, but the body passes only conversationId to the
 * repository.
 */
class ChatViewModelJoinLambda(
    @JvmField val chatViewModel: ChatViewModel,
    @JvmField val chatId: String?,
    @JvmField val conversationId: String?,
    continuation: Continuation<Any?>? // 2 is the arity of the lambda function
) : SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * 0 means not started and 1 means waiting on the join; any other value throws.
     */
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(it: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                it.getOrThrow()
                val joinConversationUseCase: JoinConversationUseCase = chatViewModel.joinConversation
                // Set before the call, because the join may resume this object before it returns.
                label = 1
                // The repository's return value is dropped; only its completion or failure matters
                // here.
                if ((suspend { joinConversationUseCase.conversationsRepository.joinConversation(conversationId) })
                        .startCoroutineUninterceptedOrReturn(this) === suspended
                ) {
                    return suspended
                }
            }
            // A failed join is rethrown here and reaches the coroutine's completion.
            1 -> it.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    /**
     * The scope argument p1 is ignored, and a new instance is built for each start.
     */
    public override fun create(p1: Any?, p2: Continuation<*>): Continuation<Unit> {
        return ChatViewModelJoinLambda(
            chatViewModel,
            chatId,
            conversationId,
            p2 as Continuation<Any?>
        )
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as ChatViewModelJoinLambda).invokeSuspend(Result.success(Unit))
    }
}
