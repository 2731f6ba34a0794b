/*
 * Marks one message as read on the server: the first one that is unread, not from a bot, not sent
 * by the anonymous visitor, and whose uniqueID contains an underscore. It does so only when the
 * chat has status 2 and a visitor id, and chatuilive is set.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun ChatFragment.readMessageInServerIfPossible() {
    val list = this.chatViewModel.messagesStateFlow.value
    val message = list?.firstOrNull { it?.sender != LiveChatUtil.getAnnonID() && it?.isRead != true && it?.isBot != true && it?.uniqueID?.contains("_") == true }
    val shouldReadMessage = list != null && message != null && salesIQChat != null && salesIQChat!!.status == 2 && salesIQChat!!.visitorid != null && DeviceConfig.getInstance().chatuilive
    if (shouldReadMessage) {
        chatViewModel.readMessage(salesIQChat!!.visitorid!!,message!!.uniqueID)
    }
}
