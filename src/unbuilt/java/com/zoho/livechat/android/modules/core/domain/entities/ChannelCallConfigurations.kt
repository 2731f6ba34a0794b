/*
 * Describes a channel's settings as Gson reads them from JSON. Each field is bound to a JSON key
 * through @SerializedName, and the nested data classes hold the abusive-content moderation
 * settings and the call settings with their queue, message and feedback parts. Every field is
 * nullable, so a key absent from the JSON leaves its field null for callers to handle. @Keep stops
 * shrinkers from stripping or renaming these classes, which Gson reads by reflection.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class Channel {

    /**
     * Gson writes this private field by reflection, so the null initializer stays only when the
     * JSON has no "appname" key; the call settings use "app_name" instead.
     */
    @SerializedName("appname")
    private val appName: String? = null

    /**
     * With no no-arg constructor, Gson builds this without running its constructor, so every
     * missing key leaves its property null; equality compares all nine properties.
     */
    @Keep
    data class AbusiveContentModeration (
        @SerializedName("action")
        val action: String?,

        @SerializedName("block_user_message")
        val blockUserMessage: String?,

        @SerializedName("close_chat_message")
        val closeChatMessage: String?,

        @SerializedName("content_library")
        val contentLibrary: String?,

        @SerializedName("enabled")
        val enabled: Boolean?,

        @SerializedName("limit")
        val limit: Int?,

        @SerializedName("message_action")
        val messageAction: String?,

        @SerializedName("type")
        val type: String?,

        @SerializedName("warning_message")
        val warningMessage: String?
    )


    /**
     * sdkWaitingTime is a Long and waitingTime an Int here, while the channel-level waiting_time
     * is a String.
     */
    @Keep
    data class CallConfigurations (

        @SerializedName("app_name")
        val appName: String?,

        @SerializedName("call_waiting_queue")
        val callWaitingQueue: CallWaitingQueue?,

        @SerializedName("code")
        val code: String?,

        @SerializedName("feedback")
        val feedback: Feedback?,

        @SerializedName("messages")
        val messages: Messages?,

        @SerializedName("modified_time")
        val modifiedTime: String?,

        @SerializedName("operator_on_transfer")
        val operatorOnTransfer: String?,

        @SerializedName("rating")
        val rating: Rating?,

        @SerializedName("sdk_waiting_time")
        val sdkWaitingTime: Long?,

        @SerializedName("show_conversation_question")
        val showConversationQuestion: Boolean?,

        @SerializedName("status_based_fields")
        val statusBasedFields: StatusBasedFields?,

        @SerializedName("waiting_time")
        val waitingTime: Int?

    ){
        // A caller reading enabled gets null, not false, when the key is absent.
        @Keep
        data class CallWaitingQueue (

            @SerializedName("enabled")
            val enabled: Boolean?,

            @SerializedName("size")
            val size: Int?

        )

        @Keep
        data class Messages (

            @SerializedName("agents_busy")
            val agentsBusy: String?,

            @SerializedName("agents_engaged")
            val agentsEngaged: String?,

            @SerializedName("offline_response")
            val offlineResponse: String?,

            @SerializedName("waiting")
            val waiting: String?
        )


        @Keep
        data class Feedback (

            @SerializedName("enabled")
            val enabled: Boolean?,

            @SerializedName("message")
            val message: String?
        )

    }

    /**
     * Declared as a String; Gson's string reader also accepts a JSON number for this key.
     */
    @SerializedName("waiting_time")
    private val waitingTime: String? = null

    @SerializedName("enabled")
    private val enabled: Boolean? = null

    @SerializedName("modified_time")
    private val modifiedTime: String? = null


}
