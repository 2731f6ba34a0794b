/*
 * Gson-mapped model for a channel's settings as read from JSON. Every property is nullable, so a
 * missing key becomes null rather than a parse error, and readers must check each value. The @Keep
 * annotations stop code shrinkers from renaming or removing these classes, so Gson's reflection
 * still finds them. Channel's own properties reference only Contact and Creator among the nested
 * classes; the rest stand alone.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Channel(
    @SerializedName("consent_banner_content") val consentBannerContent: String?,
    @SerializedName("contact") val contact: Contact?,
    @SerializedName("creator") val creator: Creator?,
    @SerializedName("enabled") val enabled: Boolean?,
    @SerializedName("offline_content") val offlineContent: OfflineContent?,
    @SerializedName("online_content") val onlineContent: OnlineContent?,
    @SerializedName("show_brand_logo") val showBrandLogo: Boolean?
) {

    @Keep
    data class IdleChatEnd(
        @SerializedName("enabled") val enabled: Boolean?
    )

    @Keep
    data class ChatWaitingQueue(
        @SerializedName("enabled") val enabled: Boolean?,
        @SerializedName("size") val size: Int?
    )

    /**
     * Gson takes isEngaged from "engaged" or "is_engaged", and isOnline from "online" or "status".
     * If both keys appear, the last one parsed wins. A non-boolean "status" value fails to parse.
     */
    @Keep
    data class Department(
        @SerializedName("display_name") val displayName: String?,
        @SerializedName(value = "engaged", alternate = ["is_engaged"]) val isEngaged: Boolean?,
        @SerializedName("id") val id: String?,
        @SerializedName("name") val name: String?,
        @SerializedName(value = "online", alternate = ["status"]) val isOnline: Boolean?,
        @SerializedName("operators") val operators: List<String>?,
        @SerializedName("users") val users: List<String>?,
        @SerializedName("queue_size") val queueSize: Long?,
        @SerializedName("current_queue_size") val currentQueueSize: Long?
    )

    @Keep
    data class Creator(
        @SerializedName("id") val id: String?,
        @SerializedName("name") val name: String?,
        )

    @Keep
    data class Contact(
        @SerializedName("address") val address: String?,
        @SerializedName("email") val email: String?,
        @SerializedName("enabled") val enabled: Boolean?,
        @SerializedName("name") val name: String?,
        @SerializedName("phonenumber") val phonenumber: String?,
        )

    @Keep
    data class DynamicConfigurations(
        @SerializedName("message_timer_enabled") val messageTimerEnabled: Boolean?,
    )

    /**
     * supportedRoles stays null when the key is missing, which is distinct from an empty list.
     */
    @Keep
    data class CreditCardMasking(
        @SerializedName("allow_operator_to_unmask") val allowOperatorToUnmask: Boolean?,
        @SerializedName("consent_banner_content") val consentBannerContent: String?,
        @SerializedName("enabled") val enabled: Boolean?,
        @SerializedName("supported_roles") val supportedRoles: List<String>?,
        )

    @Keep
    data class HomepageConfigs(
        @SerializedName("conversation_mode") val conversationMode: List<ConversationMode>?,
        @SerializedName("offline_content") val offlineContent: String?,
        @SerializedName("online_content") val onlineContent: String?,
        @SerializedName("show_brand_logo") val showBrandLogo: Boolean?,
    ) {

        enum class ConversationMode {
            /**
             * Gson maps the JSON string "chat" to Chat and "call" to Call. Any other string yields
             * a null entry in conversationMode.
             */
            @SerializedName("chat")
            Chat,

            @SerializedName("call")
            Call
        }
    }
}
