/*
 * Gson parses this type using each field's SerializedName key. Every field is nullable, so a key
 * the server leaves out reads as null. The nested types hold the conversation's type, department
 * and status.
 */
package com.zoho.livechat.android.modules.conversations.data.remote.entities

import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse

/**
 * A conversation as the server answers it when it is started, joined or left as missed.
 */
data class ConversationResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("chat_id") val chatId: String?,
    @SerializedName("wms_chat_id") val wmsChatId: String?,
    @SerializedName("acknowledgement_key") val acknowledgementKey: String?,
    @SerializedName("type") val type: Type?,
    @SerializedName("question") val question: String?,
    @SerializedName("department") val department: Department?,
    @SerializedName("chat_status") val chatStatus: ChatStatus?,
    @SerializedName("reference_id") val referenceId: String?,
    @SerializedName("start_time") val startTime: String?,
    @SerializedName("end_time") val endTime: String?,
    @SerializedName("missed_time") val missedTime: String?,
    @SerializedName("last_modified_time") val lastModifiedTime: Long?,
    @SerializedName("module") val module: String?,
    @SerializedName("queue_type") val queueType: String?,
    @SerializedName("current_position") val currentPosition: Int?,
    @SerializedName("average_response_time") val averageResponseTime: Long?,
    @SerializedName("media") val mediaData: MediaResponse?
) {
    /**
     * Gson maps the JSON strings "chat" and "call" to these constants, and any other string leaves
     * type null.
     */
    enum class Type {
        @SerializedName("chat") Chat,
        @SerializedName("call") Call
    }

    /**
     * The department the conversation belongs to, by id and name, both of which may be null.
     */
    data class Department(@SerializedName("id") val id: String?, @SerializedName("name") val name: String?)

    /** The conversation's state on the server; 3 is missed. */
    data class ChatStatus(@SerializedName("state") val state: Int?)
}
