package com.zoho.livechat.android.modules.messages.data.remote.requests

import com.google.gson.annotations.SerializedName

/**
 * The visitor's answer to the pre-chat form's current question in the chat, before the
 * conversation exists: the visitor's form context is the visitor's (avuid). [autoReply] has the
 * server ask the next question itself; [autoPicked] marks an answer that the module took from what
 * the visitor gave before, not one that the visitor typed.
 */
data class ContextMessageRequest(
    @SerializedName("avuid") val avuid: String?,
    @SerializedName("visitor_wms_id") val visitorWmsId: String?,
    @SerializedName("acknowledgement_key") val acknowledgementKey: String?,
    @SerializedName("message_id") val messageId: String,
    @SerializedName("type") val type: String,
    @SerializedName("message") val message: String,
    @SerializedName("auto_reply") val autoReply: Boolean,
    @SerializedName("auto_picked") val autoPicked: Boolean
)
