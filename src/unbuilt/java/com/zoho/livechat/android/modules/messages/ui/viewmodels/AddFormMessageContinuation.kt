/*
 * Holds resumption state for ChatViewModel.addFormMessage: its label, the last result and saved
 * chat, view model and callback fields. When resumed, it stores the result, sets the sign bit of
 * label and calls addFormMessage again with null and false arguments and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class AddFormMessageContinuation(val viewModel: ChatViewModel, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Any? = null

    var savedChat: SalesIQChat? = null
    var savedModel: ChatViewModel? = null
    var savedOnComplete: (() -> Unit)? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return viewModel.addFormMessage(null, null, false, null, this)
    }
}
