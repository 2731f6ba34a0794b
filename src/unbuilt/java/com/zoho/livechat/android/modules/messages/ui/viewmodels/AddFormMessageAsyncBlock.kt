/*
 * Runs ChatViewModel.addFormMessage for one chat and form message as a resumable two-argument
 * suspend block. invoke starts a fresh copy with a Unit result, and invokeSuspend uses label to
 * tell the first run from a resumption after addFormMessage suspended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class AddFormMessageAsyncBlock(val viewModel: ChatViewModel, val chat: SalesIQChat, val message: Form.Message, val dismissEditReplyLayoutInNextUpdate: Boolean, val onComplete: Function0<Unit>, completion: Continuation<Any?>) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return AddFormMessageAsyncBlock(viewModel, chat, message, dismissEditReplyLayoutInNextUpdate, onComplete, completion as Continuation<Any?>)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Each invocation runs on its own copy, so label starts at 0 even if this instance already
        // ran.
        return (create(p1 as CoroutineScope, p2 as Continuation<Any?>) as AddFormMessageAsyncBlock).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.getOrThrow()
                // label is set before the call so that, if addFormMessage suspends, the resumption
                // lands in branch 1 rather than calling it again.
                this.label = 1
                if (this.viewModel.addFormMessage(this.chat, this.message, this.dismissEditReplyLayoutInNextUpdate, this.onComplete, this) == suspended) {
                    return suspended
                }
            }
            // On resumption, a failure from addFormMessage is rethrown here; a success falls
            // through to return Unit.
            1 -> result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
