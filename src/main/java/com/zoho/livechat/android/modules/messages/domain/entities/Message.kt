package com.zoho.livechat.android.modules.messages.domain.entities

import com.google.gson.annotations.SerializedName

/**
 * One message of a conversation as the chat window and the conversation list show it.
 *
 * A conversation is named three ways: [acknowledgementKey] is the key that the app made when the
 * visitor started it, [chatId] its local chat id (the acknowledgement key itself until the server
 * creates the conversation) and [conversationId] the server's id of it, null until then. [id] is
 * the message's own id, unique within its chat; [uniqueID] is the id that the server gave it, empty
 * while the message exists only here.
 */
data class Message(
    val acknowledgementKey: String? = null,
    val conversationId: String? = null,
    val chatId: String,
    val rChatId: String? = null,
    val id: String,
    val uniqueID: String = "",
    val messageType: Type,
    val status: Status,
    /** The sender's id: the visitor's or an operator's or bot's. */
    val sender: String? = null,
    val displayName: DisplayName? = null,
    val content: String? = null,
    val attachment: Attachment? = null,
    val extras: Extras? = null,
    val meta: Meta? = null,
    /** The message that this one answers, such as a trigger's or bot's message. */
    val respondedMessage: RespondedMessage? = null,
    /** The message that the visitor quoted when replying with this one. */
    val replyMessage: Message? = null,
    /** A file's caption. */
    val comment: String? = null,
    val isBot: Boolean = false,
    val isRead: Boolean? = null,
    /** The text that answers a feedback message's rating. */
    val ratingResponse: String? = null,
    /** The server's running number of the message in its conversation; 1 is the first. */
    val sequenceId: Long? = null,
    /** The order of the batch (one send or one sync) that brought the message in. */
    val createdByGroupMessageId: Long? = null,
    val deletedTime: Long? = null,
    val editedTime: Long? = null,
    /** Shown by a trigger before the conversation was created on the server. */
    val isTriggerMessage: Boolean = false,
    /** True while a bot's message is still shown as typing. */
    val isTyping: Boolean? = null,
    val serverTime: Long,
    val clientTime: Long,
    /** The time of the message before this one in the chat; -1 or null when not known. */
    val previousMessageTime: Long? = null,
    /** Whether this is the newest message of its chat in the list it came in. */
    val isLastMessage: Boolean = false
) {

    /**
     * Any deletion time counts, even 0.
     */
    fun isDeleted(): Boolean = deletedTime != null

    /** Whether this message stands for several that are sent together as one. */
    fun isChainedMessage(): Boolean = !extras?.chainedMessageIds.isNullOrEmpty()

    /**
     * stringValue is what a row stores and what from() reads back, and each SerializedName matches
     * it so that Gson agrees. Renaming one makes stored messages of that type read as Text.
     */
    enum class Type(val stringValue: String) {
        @SerializedName("text")
        Text("text"),

        @SerializedName("question")
        Question("question"),

        @SerializedName("reopen_question")
        ReopenQuestion("reopen_question"),

        @SerializedName("info_message")
        InfoMessage("info_message"),

        @SerializedName("feedback")
        Feedback("feedback"),

        @SerializedName("file")
        File("file"),

        @SerializedName("image")
        Image("image"),

        @SerializedName("video")
        Video("video"),

        @SerializedName("audio")
        Audio("audio"),

        /** A form question that the visitor skipped. */
        @SerializedName("skip")
        Skip("skip"),

        @SerializedName("inline_form")
        InlineForm("inline_form");

        // A null or unmatched string gives null, since every entry's stringValue is non-null.
        companion object {
            /** The type whose [stringValue] this is, or null for an unknown one. */
            fun from(stringValue: String?): Type? = entries.firstOrNull { it.stringValue == stringValue }
        }
    }

    /**
     * Stored by ordinal, and mapped by name to the public conversation model's message status:
     * keep the order and the names.
     */
    enum class Status {
        /**
         * Rows store the position, so a new status goes after Failure.
         */
        Sending,
        Uploading,
        Sent,
        /**
         * A stored ordinal past this entry reads back as Sent.
         */
        Failure
    }

    /** Which end of a chat's messages to take. */
    enum class Position {
        Top,
        Bottom
    }

    /**
     * Stored as JSON in its own column, keyed by these SerializedNames. Renaming a key drops that
     * field from rows already stored.
     */
    data class DisplayName(
        @SerializedName("display_name") val displayName: String?,
        @SerializedName("contains_emoji") val containsEmoji: Boolean = false
    )

    /**
     * A message's file as the server knows it, or a feedback message's rating.
     */
    data class Attachment(
        @SerializedName("name") val name: String? = null,
        @SerializedName("content_type") val contentType: String? = null,
        @SerializedName("size") val size: Long? = null,
        @SerializedName("file_name") val fileName: String? = null,
        @SerializedName("file_path") val filePath: String? = null,
        @SerializedName("dimensions") val dimensions: Dimension? = null,
        @SerializedName("mime_type") val mimeType: String? = null,
        @SerializedName("rating") val rating: Int? = null,
        @SerializedName("rating_message") val ratingMessage: String? = null
    ) {
        /** The file's content type. */
        val type: String?
            get() = contentType ?: mimeType

        /**
         * Either side is null when it isn't known.
         */
        data class Dimension(
            @SerializedName("width") val width: Int? = null,
            @SerializedName("height") val height: Int? = null
        )
    }

    /**
     * What only this device knows of a message: its file on disk and how it is sent.
     */
    data class Extras(
        @SerializedName("file_path") val filePath: String? = null,
        @SerializedName("file_name") val fileName: String? = null,
        @SerializedName("file_size") val fileSize: Long? = null,
        /** In milliseconds; -1 when not known. */
        @SerializedName("video_duration") val videoDuration: Long? = null,
        /** The duration as shown, such as "02:05". */
        @SerializedName("duration") val duration: String? = null,
        @SerializedName("upload_file_type") val uploadFileType: UploadFileType? = null,
        /** The ids of the messages that this one sends together. */
        @SerializedName("chained_message_ids") val chainedMessageIds: List<String>? = null
    ) {
        /**
         * Leaves the video duration, the shown duration and the chained ids null.
         */
        constructor(path: String?, fileName: String?, size: Long?, uploadFileType: UploadFileType?) : this(
            filePath = path,
            fileName = fileName,
            fileSize = size,
            uploadFileType = uploadFileType
        )
    }

    /**
     * Stored as JSON keyed by these names; renaming a key drops that field from rows already
     * stored.
     */
    data class RespondedMessage(
        @SerializedName("message_id") val messageId: String? = null,
        @SerializedName("message") val message: String? = null,
        @SerializedName("time") val time: Long? = null
    )

    /**
     * How a bot's message asks to be shown and answered.
     */
    data class Meta(
        /** "pending" while the bot's action is still running. */
        @SerializedName("action") val action: String? = null,
        @SerializedName("input_card") val inputCard: InputCard? = null,
        @SerializedName("hide_input") val hideInput: Boolean? = null
    ) {
        /** The kind of answer that the message asks for, such as a name or an email. */
        data class InputCard(@SerializedName("type") val type: String? = null)
    }
}
