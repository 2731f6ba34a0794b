/*
 * Keeps the suspended state of readMessage so the call can be resumed. Visibility checks are
 * suppressed to extend the internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.messages.ui.viewmodels

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Saves continuation state and locals for coroutine resumption with readMessage.
 */
internal class ReadMessageContinuation(
    val viewModel: ChatViewModel,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var savedModel: ChatViewModel? = null
    var savedChatId: String? = null
    var label = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit of label marks the continuation as being resumed, so re-entering
        // readMessage resumes from its saved state.
        this.label = this.label or Int.MIN_VALUE
        return (viewModel::readMessage as (String?, String?, Continuation<Any?>) -> Any?)(null, null, this)
    }
}
