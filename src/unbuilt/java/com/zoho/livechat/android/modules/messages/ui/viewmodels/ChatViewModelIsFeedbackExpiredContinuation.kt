@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.zoho.livechat.android.modules.messages.ui.viewmodels

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation that stores resume state for isFeedbackExpired and re-enters that function when
 * resumed.
 */
class ChatViewModelIsFeedbackExpiredContinuation(
    @JvmField val chatViewModel: ChatViewModel,
    continuation: Continuation<Any?>?
) :
    ContinuationImpl(continuation) {
    // These fields are read and written by ChatViewModel.isFeedbackExpired's state machine
    @JvmField
    var `L$0`: String? = null
    @JvmField
    var label: Int = 0
    @JvmField
    var result: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Marks the continuation as resumed so isFeedbackExpired continues from its saved label
        this.label = label or Int.MIN_VALUE
        return (chatViewModel::isFeedbackExpired as (Continuation<Any?>) -> Any?)(this)
    }
}
