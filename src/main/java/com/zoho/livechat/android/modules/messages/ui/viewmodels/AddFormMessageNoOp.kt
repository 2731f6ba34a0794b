package com.zoho.livechat.android.modules.messages.ui.viewmodels

/* renamed from: com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel$addFormMessage$2 */
object AddFormMessageNoOp : Function0<Unit> {
    /**
     * Empty completion callback: invoking it has no effect.
     */
    override fun invoke() {}
}
