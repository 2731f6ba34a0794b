package com.zoho.livechat.android.modules.messages.data.remote.responses

import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Attachment
import com.zoho.livechat.android.modules.messages.domain.entities.Message.RespondedMessage

/**
 * A message as the server sends it. [id] is the server's id of it; [clientMessageId] is the id
 * that the app gave a message that the visitor sent from it. [sender] is the visitor's messaging
 * id or an operator's, and [senderType] says which ("visitor", "operator", or "bot" for a bot
 * that attends the conversation). A deleted message has no text.
 */
data class MessageResponse(
    @SerializedName("id") val id: String? = null,
    @SerializedName("client_message_id") val clientMessageId: String? = null,
    @SerializedName("sequence_id") val sequenceId: Long? = null,
    @SerializedName("sender") val sender: String? = null,
    @SerializedName("sender_type") val senderType: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("attachment") val attachment: Attachment? = null,
    /** The server's id of the message that this one replies to. */
    @SerializedName("reply_to") val replyTo: String? = null,
    @SerializedName("responded_message") val respondedMessage: RespondedMessage? = null,
    @SerializedName("is_read") val isRead: Boolean? = null,
    /** When the server got it, by the server's clock. */
    @SerializedName("time") val time: Long? = null,
    @SerializedName("edited_time") val editedTime: Long? = null,
    @SerializedName("deleted_time") val deletedTime: Long? = null
) {

    /**
     * A structured message's body, such as an info message's: the mode it belongs to and its text
     * or key (for example "MISSED_CHAT").
     */
    data class Message(
        @SerializedName("mode") val mode: String? = null,
        @SerializedName("message") val message: String? = null
    )
}
