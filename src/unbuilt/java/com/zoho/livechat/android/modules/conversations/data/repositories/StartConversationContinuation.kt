// ContinuationImpl and Result.value are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.conversations.data.repositories

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation for repository.startConversation that carries its label and latest result from one
 * suspension to the next.
 */
internal class StartConversationContinuation(@JvmField val repository: ConversationsRepository, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    @JvmField
    var label: Int = 0

    @JvmField
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit keeps the low label bits intact while flagging the re-entry. The
        // call then passes this object back into startConversation.
        label = label or Int.MIN_VALUE
        return repository.startConversation(null, null, null, null, false, false, null, null, null, null, this)
    }
}
