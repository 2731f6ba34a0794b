package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.api.ChatTransfer
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.extensions.toIntOrZero
import com.zoho.livechat.android.utils.extensions.toLongOrZero

/**
 * Ends the chat timer: starts a chat transfer if a timer end time is set, ends the timer,
 * reloads the chat and restarts the end-chat timer handling.
 */
internal suspend fun ChatFragment.endChatTimer(chat: SalesIQChat?) {
    // A missing or unparsable end time counts as zero, which skips the transfer.
    if (salesIQChat?.timerEndTime.toIntOrZero() > 0) {
        ChatTransfer(
            salesIQChat?.visitorid,
            chatViewHolder.msgEditText.text?.toString(),
            LiveChatUtil.getSID(),
            salesIQChat?.chid
        ).start()
    }
    // Throws when chat is null, even though the parameter is nullable.
    getChatViewModel().endChatTimer(chat!!.chid)
    val result = fetchChat(chat)
    // The reloaded chat replaces the cached one so the restarted timer reads updated start and end
    // times.
    salesIQChat = result
    handleEndChatStartTimer(salesIQChat?.timerStartTime.toLongOrZero(), salesIQChat?.timerEndTime.toIntOrZero())
}
