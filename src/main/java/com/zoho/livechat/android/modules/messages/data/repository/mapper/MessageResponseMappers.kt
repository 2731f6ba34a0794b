package com.zoho.livechat.android.modules.messages.data.repository.mapper

import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The message that the server sent, in the chat [chatId]. [stored] is the same message as it is
 * stored here: it keeps its own id and what only this device knows of it (its extras, its file's
 * path and dimensions, its place in the list). Without one, its id is the one that the app gave
 * it or, for a message that did not come from this app, the server's. [batchId] orders the batch
 * that brings it in.
 */
fun MessageResponse.toDomainEntity(
    acknowledgementKey: String?,
    conversationId: String?,
    chatId: String,
    rChatId: String?,
    stored: Message?,
    replyMessage: Message?,
    batchId: Long
): Message {
    // The response's time wins, then the stored message's. With neither, the batch id becomes the
    // server time.
    val serverTime = time ?: stored?.serverTime ?: batchId
    // A message that isn't stored starts as sent text, with its client time equal to its server
    // time.
    val message = stored ?: Message(
        chatId = chatId,
        id = clientMessageId ?: id.orEmpty(),
        messageType = Message.Type.Text,
        status = Message.Status.Sent,
        serverTime = serverTime,
        clientTime = serverTime,
        createdByGroupMessageId = batchId
    )
    // A field that the response leaves null keeps the stored value. deletedTime and editedTime
    // always take the response's value, so a null there clears them. Status always becomes Sent, a
    // deleted message loses its text, and isBot never goes from true to false.
    return message.copy(
        acknowledgementKey = acknowledgementKey ?: message.acknowledgementKey,
        conversationId = conversationId ?: message.conversationId,
        chatId = chatId,
        rChatId = rChatId ?: message.rChatId,
        uniqueID = id ?: message.uniqueID,
        messageType = Message.Type.from(type) ?: message.messageType,
        status = Message.Status.Sent,
        sender = sender ?: message.sender,
        isBot = senderType == "bot" || message.isBot,
        displayName = displayName?.let { Message.DisplayName(it) } ?: message.displayName,
        content = if (deletedTime != null) null else this.message ?: message.content,
        attachment = message.attachment?.withDetailsOf(attachment) ?: attachment,
        respondedMessage = respondedMessage ?: message.respondedMessage,
        replyMessage = replyMessage ?: message.replyMessage,
        isRead = isRead ?: message.isRead,
        sequenceId = sequenceId ?: message.sequenceId,
        deletedTime = deletedTime,
        editedTime = editedTime,
        serverTime = serverTime
    )
}

/** A file as this device describes it, with the name, type and size that the server gives it. */
private fun Message.Attachment.withDetailsOf(server: Message.Attachment?): Message.Attachment = copy(
    fileName = server?.fileName ?: fileName,
    contentType = server?.contentType ?: contentType,
    size = server?.size ?: size
)
