// ContinuationImpl and Result.value are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.conversations.data.repositories

import com.zoho.livechat.android.models.SalesIQChat

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

import kotlinx.coroutines.sync.Mutex

/**
 * Continuation for repository.updateConversation. Its fields keep the function's locals, including
 * the SalesIQChat.Extras and a Mutex, between suspensions.
 */
internal class UpdateConversationContinuation(@JvmField val repository: ConversationsRepository, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    @JvmField
    var savedValue: Any? = null

    @JvmField
    var savedString: String? = null

    @JvmField
    var savedInteger: Int? = null

    @JvmField
    var savedFirstLong: Long? = null

    @JvmField
    var savedSecondLong: Long? = null

    @JvmField
    var savedExtras: SalesIQChat.Extras? = null

    /**
     * Keeps the Mutex used by updateConversation, so the resumed step acts on the same lock.
     */
    @JvmField
    var savedMutex: Mutex? = null

    @JvmField
    var label: Int = 0

    @JvmField
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        // Marks the resume by setting the sign bit, then re-enters updateConversation with this
        // object, which holds the state, as the continuation.
        return repository.updateConversation(null, null, null, null, null, this)
    }
}
