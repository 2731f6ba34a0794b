package com.zoho.livechat.android.modules.messages.data.repository.mapper

import android.app.Application
import com.google.gson.Gson
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The row that stores this message. A message with no sender is the visitor's own, written here,
 * so it is stored as sent by [visitorWmsId]. A quoted message is stored whole, without its own
 * quote.
 */
fun Message.toRoomEntity(gson: Gson, visitorWmsId: String?): MessageEntity = MessageEntity(
    acknowledgementKey,
    conversationId,
    chatId,
    rChatId,
    uniqueID.takeIf { it.isNotEmpty() },
    messageType.stringValue,
    status.ordinal,
    id,
    sender ?: visitorWmsId,
    content,
    displayName?.let { gson.toJson(it) },
    attachment?.let { gson.toJson(it) },
    extras?.let { gson.toJson(it) },
    meta?.let { gson.toJson(it) },
    respondedMessage?.let { gson.toJson(it) },
    replyMessage?.let { gson.toJson(it.copy(replyMessage = null).toRoomEntity(gson, visitorWmsId)) },
    comment,
    isBot,
    isRead,
    ratingResponse,
    sequenceId,
    createdByGroupMessageId,
    deletedTime,
    editedTime,
    isTriggerMessage,
    isTyping,
    MessageEntity.Time(serverTime, clientTime, previousMessageTime)
)

/**
 * The message that this row stores. An unknown type reads as text, an unknown status as sent, and
 * a nested value whose JSON can't be read as null.
 */
fun MessageEntity.toDomainEntity(application: Application, gson: Gson): Message = Message(
    acknowledgementKey = acknowledgementKey,
    conversationId = conversationId,
    chatId = chatId,
    rChatId = rChatId,
    id = messageId,
    uniqueID = messageUID.orEmpty(),
    messageType = Message.Type.from(messageType) ?: Message.Type.Text,
    status = Message.Status.entries.getOrNull(status) ?: Message.Status.Sent,
    sender = sender,
    displayName = gson.parse(displayName),
    content = message,
    attachment = gson.parse(attachment),
    extras = gson.parse(extras),
    meta = gson.parse(meta),
    respondedMessage = gson.parse(respondedMessage),
    replyMessage = gson.parse<MessageEntity>(replyMessage)?.let {
        // A quoted row that fails to map leaves the quote null instead of failing the message that
        // quotes it.
        runCatching { it.toDomainEntity(application, gson) }.getOrNull()
    },
    comment = comment,
    isBot = isBot,
    isRead = isRead,
    ratingResponse = ratingResponse,
    sequenceId = sequenceId,
    createdByGroupMessageId = createdByGroupMessageId,
    deletedTime = deletedTime,
    editedTime = editedTime,
    isTriggerMessage = isTriggerMessage,
    isTyping = isTyping,
    serverTime = time.serverTime,
    clientTime = time.clientTime,
    previousMessageTime = time.previousMessageTime
)

/**
 * The messages that these rows store, in the same order. The newest message of each chat (by
 * server time, then client time) is marked as its last message.
 */
fun List<MessageEntity>.toDomainEntity(application: Application, gson: Gson): List<Message> {
    // One id per chat: the row with the greatest server time, with ties broken by client time. For
    // rows with server times 5, 9 and 9 and client times 1, 2 and 4, the last row wins. groupBy
    // never yields an empty group, so maxWith cannot throw here.
    val newestIds = groupBy { it.chatId }.mapValues { (_, rows) ->
        rows.maxWith(compareBy<MessageEntity>({ it.time.serverTime }, { it.time.clientTime })).messageId
    }
    // Every row is kept, in its original order; only the last-message flag is added.
    return map { entity ->
        val message = entity.toDomainEntity(application, gson)
        if (newestIds[entity.chatId] == entity.messageId) message.copy(isLastMessage = true) else message
    }
}

/**
 * Null JSON, or JSON that Gson can't read as T, gives null instead of throwing. T is reified so
 * that T::class.java can be passed to Gson.
 */
private inline fun <reified T> Gson.parse(json: String?): T? =
    json?.let { runCatching { fromJson(it, T::class.java) }.getOrNull() }
