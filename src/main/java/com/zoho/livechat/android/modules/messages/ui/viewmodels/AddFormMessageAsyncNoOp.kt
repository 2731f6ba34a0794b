package com.zoho.livechat.android.modules.messages.ui.viewmodels

/* renamed from: com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel$addFormMessageAsync$1 */
object AddFormMessageAsyncNoOp : Function0<Unit> {
    /**
     * Empty completion callback for addFormMessageAsync: invoking it has no effect.
     */
    override fun invoke() {}
}
