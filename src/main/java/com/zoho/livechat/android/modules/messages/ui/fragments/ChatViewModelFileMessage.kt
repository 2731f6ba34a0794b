package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import java.io.File

/**
 * Sends the visitor's [file] as a message of [messageType] in the chat [chatId] (the conversation
 * [conversationId], its acknowledgement key, and the server's [visitorId]); [displayTime] is the
 * time the visitor shared it, which is also the message's id here. A large file goes the same way:
 * the server takes it up to its own limit and answers with an error beyond it.
 */
internal fun ChatViewModel.sendMessage(
    conversationId: String?,
    chatId: String,
    visitorId: String,
    messageType: Message.Type,
    displayTime: String,
    questionAttachment: Message.Attachment?,
    extras: Message.Extras?,
    file: File?,
    isLargeFile: Boolean
) = sendMessage(
    conversationId,
    chatId,
    visitorId,
    null,
    messageType,
    displayTime,
    questionAttachment,
    extras,
    null,
    file
).also {
    // Only this log differs for a large file; the send call and its returned result are the same
    // as for any other file.
    if (isLargeFile) com.zoho.livechat.android.utils.LiveChatUtil.log("Sending a large file: $displayTime in $chatId")
}
