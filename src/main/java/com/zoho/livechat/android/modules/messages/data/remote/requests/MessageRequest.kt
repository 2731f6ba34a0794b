package com.zoho.livechat.android.modules.messages.data.remote.requests

import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.UploadFileType

/**
 * The body of the visitor's message calls; each call sets what it needs, and nulls are left out.
 * [retry] marks a file sent again, which the server keeps once.
 */
data class MessageRequest(
    @SerializedName("visitor_wms_id") val visitorWmsId: String?,
    @SerializedName("client_message_id") val clientMessageId: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("message") val message: String? = null,
    /** The server's id of the message that this one replies to. */
    @SerializedName("reply_to") val replyTo: String? = null,
    @SerializedName("responded_message") val respondedMessage: Message.RespondedMessage? = null,
    @SerializedName("upload_file_type") val uploadFileType: UploadFileType? = null,
    @SerializedName("retry") val retry: Boolean? = null
)
