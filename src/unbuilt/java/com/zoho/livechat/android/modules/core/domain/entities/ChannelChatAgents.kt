/*
 * Describes the JSON shape of a chat channel's settings, so Gson can map each key named in a
 * SerializedName onto its Kotlin property. Channel holds three top-level strings, and its nested
 * Chat carries the chat's texts, flags and nested settings objects.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking tools from removing or renaming these classes and fields, which would break
 * Gson's reflection-based name matching.
 */
@Keep
class Channel {
    /**
     * The null initializer is only a default. Gson writes the parsed value into the field by
     * reflection, so a missing appname key leaves it null.
     */
    @SerializedName("appname")
    private val appName : String? = null

    @SerializedName("modified_time")
    private val modifiedTime : String? = null

    @SerializedName("color")
    private val color: String? = null

    /**
     * Every property is nullable because Gson may build this class without running its
     * constructor, so absent keys stay null. For the Boolean flags, null means the key was missing
     * rather than false.
     */
    @Keep
    data class Chat(
        @SerializedName("agents_busy")
        val agentsBusy: AgentsBusy?,
        @SerializedName("agents_engaged")
        val agentsEngaged: AgentsEngaged?,
        @SerializedName("agents_offline")
        val agentsOffline: AgentsOffline?,
        @SerializedName("app_name")
        val appName: String?,
        @SerializedName("code")
        val code: String?,
        @SerializedName("color")
        val color: String?,
        @SerializedName("custom_css")
        val customCss: CustomCss?,
        @SerializedName("feedback")
        val feedback: Feedback?,
        @SerializedName("greeting")
        val greeting: Greeting?,
        @SerializedName("labels")
        val labels: Labels?,
        @SerializedName("messages")
        val messages: Messages?,
        @SerializedName("modified_time")
        val modifiedTime: String?,
        @SerializedName("mute_sound")
        val muteSound: Boolean?,
        @SerializedName("print")
        val print: Boolean?,
        @SerializedName("question")
        val question: String?,
        @SerializedName("questioner")
        val questioner: String?,
        @SerializedName("rating")
        val rating: Rating?,
        @SerializedName("reaction")
        val reaction: Reaction?,
        @SerializedName("show_company_logo")
        val showCompanyLogo: Boolean?,
        @SerializedName("show_conversation_question")
        val showConversationQuestion: Boolean?,
        @SerializedName("show_operator_image")
        val showOperatorImage: Boolean?,
        @SerializedName("siq_share_screen")
        val siqShareScreen: Boolean?,
        @SerializedName("size")
        val size: String?,
        @SerializedName("thanking_message")
        val thankingMessage: String?,
        @SerializedName("theme")
        val theme: String?,
        @SerializedName("use_default_color")
        val useDefaultColor: Boolean?,
        @SerializedName("waiting_message")
        val waitingMessage: String?
    ) {
        // Has the same message and response pair as AgentsEngaged and AgentsOffline. Each JSON key
        // still maps to its own type.
        @Keep
        data class AgentsBusy(
            @SerializedName("message")
            val message: String?,
            @SerializedName("response")
            val response: String?,
        )
        @Keep
        data class AgentsEngaged(
            @SerializedName("message")
            val message: String?,
            @SerializedName("response")
            val response: String?,
        )
        @Keep
        data class AgentsOffline(
            @SerializedName("message")
            val message: String?,
            @SerializedName("response")
            val response: String?,
        )
    }
}
