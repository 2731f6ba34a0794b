package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.util.UUID

/**
 * A new conversation of the type (chat or call), waiting under a new acknowledgement key in the
 * department, and its question message, neither stored yet.
 */
internal fun newChatWithQuestion(type: SalesIQChat.Type, question: String, department: Channel.Department?): Pair<SalesIQChat, Message> {
    // One random key fills the chat's first two constructor values and the message's
    // acknowledgement key and chat id, so they all match.
    val key = UUID.randomUUID().toString()
    // Server time, not the device's, gives the chat's time and the message's id and both its
    // times, so they agree.
    val time = LDChatConfig.getServerTime()
    val chat = SalesIQChat(key, key, null, time, 1, type).apply {
        this.question = question
        deptid = department?.id
        departmentName = department?.name
    }
    val message = Message(
        acknowledgementKey = key, chatId = key, id = time.toString(), messageType = Message.Type.Question,
        status = Message.Status.Sending, content = question, serverTime = time, clientTime = time
    )
    return chat to message
}
