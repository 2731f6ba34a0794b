package com.zoho.livechat.android.modules.messages.data.local.entities

/**
 * A message as the messages table stores it: one row per [chatId] and [messageId]. The type is
 * the type's string value, the status the status's ordinal, and the nested values are Gson JSON.
 */
data class MessageEntity(
    val acknowledgementKey: String?,
    val conversationId: String?,
    val chatId: String,
    val rChatId: String?,
    /** The server's id of the message, null while it exists only here. */
    val messageUID: String?,
    val messageType: String,
    val status: Int,
    /** The message's own id within its chat. */
    val messageId: String,
    val sender: String?,
    /** The text, or for a structured message its JSON body. */
    val message: String?,
    val displayName: String?,
    val attachment: String?,
    val extras: String?,
    val meta: String?,
    val respondedMessage: String?,
    /** The quoted message, as the JSON of its own entity. */
    val replyMessage: String?,
    val comment: String?,
    val isBot: Boolean,
    val isRead: Boolean?,
    val ratingResponse: String?,
    val sequenceId: Long?,
    val createdByGroupMessageId: Long?,
    val deletedTime: Long?,
    val editedTime: Long?,
    val isTriggerMessage: Boolean,
    val isTyping: Boolean?,
    val time: Time
) {
    /**
     * When the message was sent: by the server's clock and by this device's, and the time of the
     * message before it in the chat (-1 when none is known).
     */
    data class Time(
        val serverTime: Long,
        val clientTime: Long,
        val previousMessageTime: Long?
    )
}
