/*
 * Gson-mapped, read-only models of channel settings: whether it is enabled, call rating and field
 * configuration, and chat widget options. Gson fills each class by reflection from JSON keys named
 * in @SerializedName. Every property is nullable, so a key missing from the JSON leaves that
 * property null rather than failing. The nested classes do not hold a reference to an outer
 * instance, so each one can be parsed on its own.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class Channel(
    @SerializedName("enabled")
    private val enabled: Boolean?,
) {

    /**
     * The rating property is private, just like the one in Channel. It can only be reached by
     * reflection, even though the nested classes here are public data classes.
     */
    @Keep
    class CallConfigurations(
        @SerializedName("rating")
        private val rating: Rating?,
    ) {

        /**
         * Each face property holds a String as it arrives in the JSON. When enabled is absent, it
         * stays null, which is different from false, so callers must choose a default for null.
         */
        @Keep
        data class Rating(
            @SerializedName("enabled")
            val enabled: Boolean?,
            @SerializedName("happy")
            val happy: String?,
            @SerializedName("neutral")
            val neutral: String?,
            @SerializedName("sad")
            val sad: String?,
        )

        /**
         * Wraps the per-status field lists under the "web" key. Because it is a data class, two
         * instances are equal when their web values are equal.
         */
        @Keep
        data class StatusBasedFields(
            @SerializedName("web")
            val web: Web?,
        ) {

            /**
             * Offline and online each get their own list. Either list can be null, and null is
             * different from an empty list when the key is missing.
             */
            @Keep
            data class Web(
                @SerializedName("offline")
                val offline: List<Offline>?,
                @SerializedName("online")
                val online: List<Online>?,
            ) {

                /**
                 * Gson fills options as List<Any>, so its elements come back as generic values:
                 * JSON numbers become Double and JSON objects become maps. The code that reads
                 * options has to cast each element. For index and maxlength, the JSON numbers must
                 * fit an Int.
                 */
                @Keep
                data class Offline(
                    @SerializedName("approved")
                    val approved: Boolean?,
                    @SerializedName("enabled")
                    val enabled: Boolean?,
                    @SerializedName("id")
                    val id: String?,
                    @SerializedName("index")
                    val index: Int?,
                    @SerializedName("mandatory")
                    val mandatory: Boolean?,
                    @SerializedName("maxlength")
                    val maxlength: Int?,
                    @SerializedName("name")
                    val name: String?,
                    @SerializedName("options")
                    val options: List<Any>?,
                    @SerializedName("placeholder")
                    val placeholder: String?,
                    @SerializedName("question")
                    val question: String?,
                    @SerializedName("type")
                    val type: String?,
                    @SerializedName("visibility")
                    val visibility: String?,
                )

                /**
                 * Online has the same keys and types as Offline but is a separate class. A change
                 * to one field set must be made in both classes to keep them in line.
                 */
                @Keep
                data class Online(
                    @SerializedName("approved")
                    val approved: Boolean?,
                    @SerializedName("enabled")
                    val enabled: Boolean?,
                    @SerializedName("id")
                    val id: String?,
                    @SerializedName("index")
                    val index: Int?,
                    @SerializedName("mandatory")
                    val mandatory: Boolean?,
                    @SerializedName("maxlength")
                    val maxlength: Int?,
                    @SerializedName("name")
                    val name: String?,
                    @SerializedName("options")
                    val options: List<Any>?,
                    @SerializedName("placeholder")
                    val placeholder: String?,
                    @SerializedName("question")
                    val question: String?,
                    @SerializedName("type")
                    val type: String?,
                    @SerializedName("visibility")
                    val visibility: String?,
                )
            }
        }
    }
    
    @Keep
    class Chat(
        @SerializedName("agents_busy")
        private val agentsBusy: AgentsBusy?,
        @SerializedName("agents_engaged")
        private val agentsEngaged: AgentsEngaged?,
        @SerializedName("agents_offline")
        private val agentsOffline: AgentsOffline?,
        @SerializedName("app_name")
        private val appName: String?,
        @SerializedName("code")
        private val code: String?,
        @SerializedName("color")
        private val color: String?,
        @SerializedName("custom_css")
        private val customCss: CustomCss?,
        @SerializedName("feedback")
        private val feedback: Feedback?,
        @SerializedName("greeting")
        private val greeting: Greeting?,
        @SerializedName("labels")
        private val labels: Labels?,
        @SerializedName("messages")
        private val messages: Messages?,
        @SerializedName("modified_time")
        private val modifiedTime: String?,
        @SerializedName("mute_sound")
        private val muteSound: Boolean?,
        @SerializedName("print")
        private val print: Boolean?,
        @SerializedName("question")
        private val question: String?,
        @SerializedName("questioner")
        private val questioner: String?,
        @SerializedName("rating")
        private val rating: Rating?,
        @SerializedName("reaction")
        private val reaction: Reaction?,
        @SerializedName("show_company_logo")
        private val showCompanyLogo: Boolean?,
        @SerializedName("show_conversation_question")
        private val showConversationQuestion: Boolean?,
        @SerializedName("show_operator_image")
        private val showOperatorImage: Boolean?,
        @SerializedName("siq_share_screen")
        private val siqShareScreen: Boolean?,
        @SerializedName("size")
        private val size: String?,
        @SerializedName("thanking_message")
        private val thankingMessage: String?,
        @SerializedName("theme")
        private val theme: String?,
        @SerializedName("use_default_color")
        private val useDefaultColor: Boolean?,
        @SerializedName("waiting_message")
        private val waitingMessage: String?,
    )
    
}
