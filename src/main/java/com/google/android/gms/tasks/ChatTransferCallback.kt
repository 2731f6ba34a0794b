package com.google.android.gms.tasks

import com.zoho.livechat.android.api.ChatTransfer
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.modules.messages.ui.fragments.showChatTransferError

/**
 * The chat window's answers from the server; classId picks the branch and
 * target is the window. 24: the bot chat's transfer to an operator, whose failure the window tells.
 */
class ChatTransferCallback(private val classId: Int, private val target: Any) : ChatTransfer.ApiResponseCallback {

    /**
     * A successful transfer needs nothing from the window.
     */
    override fun onSuccess() {}

    /**
     * Only the code reaches the window, and the message is dropped. A target that is not a
     * ChatFragment throws ClassCastException.
     */
    override fun onFailure(code: Int, message: String?) {
        (target as ChatFragment).showChatTransferError(code)
    }
}
