// ContinuationImpl and Result.value are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.conversations.data.repositories

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message

import java.util.Iterator

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation for the companion-level startConversationInternalTrySendingUnsentMessages. It has
 * no repository constructor field, so the repository is kept in savedRepository.
 */
internal class StartConversationInternalTrySendingContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    @JvmField
    var savedRepository: ConversationsRepository? = null

    @JvmField
    var savedString: String? = null

    @JvmField
    var savedChat: SalesIQChat? = null

    /**
     * Saving the iterator keeps the loop's position, so a resume carries on from where the
     * iterator stands instead of restarting the loop.
     */
    @JvmField
    var savedIterator: Iterator<*>? = null

    @JvmField
    var savedMessage: Message? = null

    @JvmField
    var label: Int = 0

    @JvmField
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        // The call is made on ConversationsRepository itself rather than an instance, passing this
        // object as the continuation.
        return ConversationsRepository.startConversationInternalTrySendingUnsentMessages(null, null, null, this)
    }
}
