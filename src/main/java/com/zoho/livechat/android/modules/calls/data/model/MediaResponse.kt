package com.zoho.livechat.android.modules.calls.data.model

import com.google.gson.annotations.SerializedName

/**
 * A conversation's media (call) as the server answers it, and as its call events push it: the
 * call's id, its conversation, the operation that last changed it and the user (an operator) who
 * did it.
 */
data class MediaResponse(
    @SerializedName("id") val id: String? = null,
    @SerializedName("conversation_id") val conversationId: String? = null,
    @SerializedName("operation") val operation: Operation?,
    @SerializedName("operational_user") val operationalUser: OperationalUser? = null
) {
    /**
     * Gson maps the wire strings on the right. An unknown string reads as a null operation, and
     * handleAudioCall drops such an event.
     */
    enum class Operation {
        @SerializedName("queue") Queue,
        @SerializedName("invited") Invite,
        @SerializedName("accepted") Accept,
        @SerializedName("rejected") Reject,
        @SerializedName("connected") Connected,
        @SerializedName("ended") End
    }

    data class OperationalUser(
        @SerializedName("id") val id: String?,
        @SerializedName("name") val name: String?
    )
}
