/*
 * Defines Gson-mapped holders for a channel's settings: Channel carries an enabled flag, and its
 * nested Chat groups optional blocks for busy agents, feedback, greeting, labels, messages, rating
 * and reaction. Gson fills every field by reflection from the JSON key named in its
 * SerializedName, and every value is nullable, so a missing key leaves null instead of failing the
 * parse. @Keep stops the shrinker from renaming or removing these classes and members, which
 * reflection-based parsing relies on.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/*
 * Chat settings nested in Channel: custom CSS, feedback, greeting, labels,
 * messages, rating and reaction, each as a small data holder with its
 * serialized names.
 */
@Keep
class Channel {
    /**
     * The null initializer applies only when the key is absent, because Gson writes into this
     * read-only val by reflection.
     */
    @SerializedName("enabled")
    private val enabled: Boolean? = null

    @Keep
    class Chat {
        /**
         * These Chat fields are private with no accessor, so their values can be read only inside
         * Chat.
         */
        @SerializedName("agents_busy")
        private val agentsBusy: AgentsBusy? = null

        @SerializedName("feedback")
        private val feedback: Feedback? = null

        @SerializedName("greeting")
        private val greeting: Greeting? = null

        @SerializedName("labels")
        private val labels: Labels? = null

        @SerializedName("messages")
        private val messages: Messages? = null

        @SerializedName("rating")
        private val rating: Rating? = null

        @SerializedName("reaction")
        private val reaction: Reaction? = null

        @Keep
        data class CustomCss(@SerializedName("enabled") val enabled: Boolean?, @SerializedName("file_name") val fileName: String?, @SerializedName("url") val url: String?)

        @Keep
        data class Feedback(@SerializedName("enabled") val enabled: Boolean?, @SerializedName("message") val message: String?)

        @Keep
        data class Greeting(@SerializedName("enabled") val enabled: Boolean?, @SerializedName("message") val message: String?)

        @Keep
        data class Labels(
            @SerializedName("feedback") val feedback: String?,
            @SerializedName("feedback_and_rating") val feedbackAndRating: String?,
            @SerializedName("rating") val rating: String?
        )

        /**
         * Each list holds one entry per element of the JSON array. An absent key gives null, and
         * an empty array gives an empty list.
         */
        @Keep
        data class Messages(
            @SerializedName("agents_busy")
            val agentsBusy: List<AgentsBusy>?,

            @SerializedName("chat_transfer")
            val chatTransfer: List<ChatTransfer>?,
        ) {

            /**
             * Each entry pairs a channel value with its own enabled flag and text.
             */
            @Keep
            data class AgentsBusy(
                @SerializedName("channel") val channel: String?,
                @SerializedName("enabled") val enabled: Boolean?,
                @SerializedName("text") val text: String?,
            )

            @Keep
            data class ChatTransfer(
                @SerializedName("channel") val channel: String?,
                @SerializedName("enabled") val enabled: Boolean?,
                @SerializedName("text") val text: String?,
            )
        }

        /**
         * The five message fields map one-to-one to the keys msg_1 through msg_5.
         */
        @Keep
        data class Rating(
            @SerializedName("enabled") val enabled: Boolean?,
            @SerializedName("msg_1") val msg1: String?,
            @SerializedName("msg_2") val msg2: String?,
            @SerializedName("msg_3") val msg3: String?,
            @SerializedName("msg_4") val msg4: String?,
            @SerializedName("msg_5") val msg5: String?,
        )

        /**
         * Each reaction text is stored as a plain string under its own key, with no checks on its
         * content.
         */
        @Keep
        data class Reaction(
            @SerializedName("enabled") val enabled: Boolean?,
            @SerializedName("happy") val happy: String?,
            @SerializedName("neutral") val neutral: String?,
            @SerializedName("sad") val sad: String?,
        )

    }
}
