/*
 * Runs ZSIQAVCallHelper.getDp as a suspend block with two states. State 0 reads the operational
 * user's id, sets label to 1 and starts getDp with this lambda as its continuation. If getDp
 * suspends, its completion resumes this lambda into state 1, which only rethrows a failure.
 * Whatever getDp yields is discarded, so callers see only that the call finished.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.calls.data.remote.wms

import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.modules.calls.domain.ZSIQAVCallHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the display picture of the user who triggered the call operation.
 */
internal class InviteDpFetchLambda(
    private val response: MediaResponse,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Any?>, Any?> {

    private var label = 0

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as InviteDpFetchLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED

        when (this.label) {
            0 -> {
                result.getOrThrow()

                // If operationalUser is missing, the id is null, and that null is still passed to
                // getDp.
                val id = this.response.operationalUser?.id
                // Set before getDp starts, so that a later resumption enters branch 1 and does not
                // call getDp a second time.
                this.label = 1
                val dpResult =
                    (suspend { ZSIQAVCallHelper.getDp(id) }).startCoroutineUninterceptedOrReturn(this)

                if (dpResult == suspended) {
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

    /**
     * Only the response is copied into the new instance; the scope argument is ignored.
     */
    override fun create(p1: Any?, p2: Continuation<*>): Continuation<Unit> {
        val completionParam = p2 as Continuation<Any?>
        return InviteDpFetchLambda(this.response, completionParam)
    }
}
