/*
 * Describes a channel's configuration as Gson reads it from JSON: each @SerializedName gives the
 * key for a field, nested JSON objects map to the nested data classes, and a key that is missing
 * leaves its field null, which is why every field is nullable. Every property is a val, so nothing
 * is reassigned after parsing. A few members derive values from the parsed data: name-sorted
 * department lists, a merged call-and-chat department list with duplicate ids dropped, a brand
 * logo URL gated on the chat settings, and an audio-recording check. Five constructor fields are
 * private and are read only through the getters and is-functions below.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.common.domain.entities.Form

@Keep
data class Channel(
    @SerializedName("abusive_content_moderation") val abusiveContentModeration: AbusiveContentModeration?,
    @SerializedName("allow_chat_reopen") val allowChatReopen: Boolean?,
    @SerializedName("allow_multiple_live_chat") val allowMultipleLiveChat: Boolean?,
    @SerializedName("app_id") val appId: String?,
    @SerializedName("appname") val appName: String?,
    @SerializedName("article_css_url") val articleCssUrl: String?,
    @SerializedName("article_css_version") val articleCssVersion: String?,
    @SerializedName("bundle_name") val bundleName: String?,
    @SerializedName("call") val callConfigurations: CallConfigurations?,
    @SerializedName("call_departments") private val _callDepartments: List<Department>?,
    @SerializedName("call_recording") val callRecording: Boolean?,
    @SerializedName("call_status") val callStatus: Boolean?,
    @SerializedName("chat") val chat: Chat?,
    @SerializedName("chat_assignment") val chatAssignment: String?,
    @SerializedName("chat_waiting_queue") val chatWaitingQueue: ChatWaitingQueue?,
    @SerializedName("color") val color: String?,
    @SerializedName("company_name") val companyName: String?,
    @SerializedName("components") val components: List<String>?,
    @SerializedName("consent_banner_content") val consentBannerContent: String?,
    @SerializedName("contact") val contact: Contact?,
    @SerializedName("cookie_preference") val cookiePreference: String?,
    @SerializedName("created_by") val createdBy: String?,
    @SerializedName("created_time") val createdTime: String?,
    @SerializedName("creator") val creator: Creator?,
    @SerializedName("credit_card_masking") val creditCardMasking: CreditCardMasking?,
    @SerializedName("departments") private val _chatDepartments: List<Department>?,
    @SerializedName("dynamic_configurations") val dynamicConfigurations: DynamicConfigurations?,
    @SerializedName("enabled") val enabled: Boolean?,
    @SerializedName("font") val font: String?,
    @SerializedName("form_type") val formType: Form.Type?,
    @SerializedName("form_fields_auto_pick_enabled") val formFieldsAutoPickEnabled: Boolean?,
    @SerializedName("hide_when_offline") val hideWhenOffline: Boolean?,
    @SerializedName("homepage_configs") val homepageConfigs: HomepageConfigs?,
    @SerializedName("idle_chat_end") val idleChatEnd: IdleChatEnd?,
    @SerializedName("integrations") val integrations: List<String>?,
    @SerializedName("is_app_enabled") private val isAppEnabled: Boolean?,
    @SerializedName("is_business_hours_enabled") private val isBusinessHoursEnabled: String?,
    @SerializedName("is_enabled") private val isEnabled: Boolean?,
    @SerializedName("jwt_authentication") val jwtAuthentication: JwtAuthentication?,
    @SerializedName("language") val language: String?,
    @SerializedName("license_info") val licenseInfo: LicenseInfo?,
    @SerializedName("logo_url") val logoUrl: String?,
    @SerializedName("lsid") val lsid: String?,
    @SerializedName("mail_transcript") val mailTranscript: Boolean?,
    @SerializedName("mask_visitor_ip") val maskVisitorIp: Boolean?,
    @SerializedName("message_actions") val messageActions: MessageActions?,
    @SerializedName("missed_chat_end") val missedChatEnd: MissedChatEnd?,
    @SerializedName("modified_time") val modifiedTime: String?,
    @SerializedName("modifier") val modifier: Modifier?,
    @SerializedName("notifications") val notifications: Notifications?,
    @SerializedName("notify_cookies") val notifyCookies: NotifyCookies?,
    @SerializedName("notify_googletranslator_usage") val notifyGoogletranslatorUsage: NotifyGoogletranslatorUsage?,
    @SerializedName("notify_terms") val notifyTerms: NotifyTerms?,
    @SerializedName("offline_content") val offlineContent: OfflineContent?,
    @SerializedName("online_content") val onlineContent: OnlineContent?,
    @SerializedName("portal_config") val portalConfig: PortalConfig?,
    @SerializedName("privacy") val privacy: Boolean?,
    @SerializedName("read_receipt") val readReceipt: Boolean?,
    @SerializedName("recording") val recording: Recording?,
    @SerializedName("reply_time") val replyTime: String?,
    @SerializedName("resource") val resource: Resource?,
    @SerializedName("resources") val resources: Resources?,
    @SerializedName("seasonaltheme_enabled") val seasonalthemeEnabled: Boolean?,
    @SerializedName("share_file") val shareFile: Boolean?,
    @SerializedName("share_screen") val shareScreen: Boolean?,
    @SerializedName("show_brand_logo") val showBrandLogo: Boolean?,
    @SerializedName("show_emojis") val showEmojis: Boolean?,
    @SerializedName("show_launcher") val showLauncher: Boolean?,
    @SerializedName("status") val status: String?,
    @SerializedName("test_devices") val testDevices: TestDevices?,
    @SerializedName("track_dnt_websites") val trackDntWebsites: Boolean?,
    @SerializedName("unique_name") val uniqueName: String?,
    @SerializedName("version") val version: String?,
    @SerializedName("version_changed") val versionChanged: Boolean?,
    @SerializedName("view_conversation") val viewConversation: Boolean?,
    @SerializedName("visitor_question") val visitorQuestion: VisitorQuestion?,
    @SerializedName("voice_notes_enabled") val voiceNotesEnabled: Boolean?,
    @SerializedName("waiting_time") val waitingTime: String?,
    @SerializedName("waiting_time_config") val waitingTimeConfig: WaitingTimeConfig?,
    @SerializedName("white_labelled") val whiteLabelled: Boolean?,
    @SerializedName("widget") val widget: Widget?,
    @SerializedName("widget_type") val widgetType: String?,
    @SerializedName("window_type") val windowType: Int?,
    @SerializedName("wms_server_url") val wmsServerUrl: String?,
) {


    companion object {

    }

    // Returns logoUrl only when it is non-empty and chat.showCompanyLogo is exactly true; a null
    // chat, a null or false flag, or a null or empty URL all give null. The top-level
    // showBrandLogo and homepageConfigs.showBrandLogo are not consulted. Example: logoUrl
    // "logo.png" with showCompanyLogo null gives null.
    fun getBrandLogoUrlIfAllowed(): String? {
        return if (!logoUrl.isNullOrEmpty() && chat?.showCompanyLogo == true) logoUrl else null
    }

    // Computed on every read. It sorts a fresh copy of the call_departments list by name and
    // returns null when that key was absent. compareBy puts departments with a null name before
    // named ones, and the stable sort keeps JSON order among equal names, so names [C, null, A]
    // come out as [null, A, C].
    val callDepartments: List<Department>?
        get() {
            return _callDepartments?.sortedWith(compareBy { it.name })
        }

    // Same rule as callDepartments, applied to the list read from the departments key.
    val chatDepartments: List<Department>?
        get() {
            return _chatDepartments?.sortedWith(compareBy { it.name })
        }

    // Merges call and chat departments, skipping entries without an id or with an id already added
    fun getChatAndCallDepartments(): List<Department> {
        // The result is never null; it is empty when both lists are null or every id is null.
        val chatAndCallDepartments: MutableList<Department> = ArrayList()
        // Holds the ids already added. Lookups use String equality, so ids that differ only in
        // case count as different departments.
        val existingIds: MutableSet<Any?> = HashSet()
        // Call departments go in first, so when both lists hold the same id, the call entry is the
        // one kept.
        callDepartments?.forEach { department: Department ->
            if (department.id != null && !existingIds.contains(department.id)) {
                chatAndCallDepartments.add(department)
                // Recording the id here is what makes a later department with the same id, from
                // either list, be skipped.
                existingIds.add(department.id)
            }
        }
        // Adds only chat departments whose id no earlier entry used. Because chatDepartments is
        // already name-sorted, a duplicate id inside the chat list keeps the entry with the
        // smallest name.
        chatDepartments?.forEach { department: Department ->
            if (department.id != null && !existingIds.contains(department.id)) {
                chatAndCallDepartments.add(department)
                existingIds.add(department.id)
            }
        }

        // A second sort is needed because chat entries were appended after call entries. Example:
        // call [id 1 "Sales"] and chat [id 1 "Billing", id 2 "Accounts"] keep call's Sales and
        // chat's Accounts, returning [Accounts, Sales].
        return chatAndCallDepartments.sortedWith(compareBy { it.name })
    }

    // Exposes the private is_app_enabled value. Kotlin allows a property and a function to share
    // this name, so callers write isAppEnabled() with parentheses. The result is null when the key
    // is absent or null.
    fun isAppEnabled(): Boolean? {
        return isAppEnabled
    }

    // Returns the raw is_business_hours_enabled string; nothing here turns it into a Boolean, so
    // any check on it compares text.
    fun isBusinessHoursEnabled(): String? {
        return isBusinessHoursEnabled
    }

    // Returns the private is_enabled value, which is separate from the public enabled field read
    // from the enabled key.
    fun isEnabled(): Boolean? {
        return isEnabled
    }

    // True only when callRecording is true and recording.type is AudioCall or
    // AudioCallAndScreenShare. DoNotRecord, a null recording, a null type, or a null or false
    // callRecording all give false. Example: callRecording true with type DoNotRecord gives false.
    val isAudioCallRecordingEnabled: Boolean
        get() {
            return (callRecording == true && (recording?.type == Recording.Type.AudioCall
                    || recording?.type == Recording.Type.AudioCallAndScreenShare))
        }

    // Holds the abusive_content_moderation object as parsed. action, messageAction and type stay
    // raw strings and limit stays an Int, with no checks or defaults applied here.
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


    // Parsed from the channel's call key. Its nested Feedback, Rating and Messages are separate
    // from Chat's classes of the same names and have different fields. For example, this Rating
    // holds happy, neutral and sad texts, while Chat.Rating holds msg_1 to msg_5.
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
        // Has the same enabled and size keys as the channel-level ChatWaitingQueue, but is a
        // distinct type used only under call.
        @Keep
        data class CallWaitingQueue (

            @SerializedName("enabled")
            val enabled: Boolean?,

            @SerializedName("size")
            val size: Int?

        )

        // Each call message is a single string, unlike Chat.Messages, whose keys hold lists of
        // per-channel entries.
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

        // Only a web key is read from status_based_fields; Gson ignores any other key in that
        // object.
        @Keep
        data class StatusBasedFields(
            @SerializedName("web")
            val web: Web?,
        ) {

            /**
             * For offline and online, an absent key gives null, while an empty JSON array gives an
             * empty list.
             */
            @Keep
            data class Web(
                @SerializedName("offline")
                val offline: List<Offline>?,
                @SerializedName("online")
                val online: List<Online>?,
            ) {

                /**
                 * Has the same fields as Online but is a separate type, so a List<Offline> cannot
                 * be passed where a List<Online> is expected. options is List<Any>, so Gson fills
                 * it with its generic types: strings, Double for numbers, maps for objects and
                 * lists for arrays. For example, a JSON 3 arrives as 3.0.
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
                 * Mirrors Offline for the online list, and options is typed generically in the
                 * same way.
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

    // Parsed from the chat key. Inside this class, the names AgentsBusy, Feedback, Rating and
    // Messages resolve to the nested classes below, not to CallConfigurations' classes of the same
    // names. showCompanyLogo here is the flag getBrandLogoUrlIfAllowed checks.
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
        // AgentsBusy, AgentsEngaged and AgentsOffline share the same message and response shape
        // but are three separate types.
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

        // Each key holds a list of per-channel entries. Inside this class, AgentsBusy names the
        // nested class with channel, enabled and text, not Chat.AgentsBusy with message and
        // response.
        @Keep
        data class Messages(
            @SerializedName("agents_busy")
            val agentsBusy: List<AgentsBusy>?,

            @SerializedName("chat_transfer")
            val chatTransfer: List<ChatTransfer>?,
        ) {

            @Keep
            data class AgentsBusy(
                @SerializedName("channel") val channel: String?,
                @SerializedName("enabled") val enabled: Boolean?,
                @SerializedName("text") val text: String?,
            )

            // Has the same shape as the nested AgentsBusy but is a separate type for chat_transfer
            // entries.
            @Keep
            data class ChatTransfer(
                @SerializedName("channel") val channel: String?,
                @SerializedName("enabled") val enabled: Boolean?,
                @SerializedName("text") val text: String?,
            )
        }

        // Five fixed slots, one for each key from msg_1 to msg_5; a text missing from the JSON
        // leaves its slot null.
        @Keep
        data class Rating(
            @SerializedName("enabled") val enabled: Boolean?,
            @SerializedName("msg_1") val msg1: String?,
            @SerializedName("msg_2") val msg2: String?,
            @SerializedName("msg_3") val msg3: String?,
            @SerializedName("msg_4") val msg4: String?,
            @SerializedName("msg_5") val msg5: String?,
        )

        // Uses the same happy, neutral and sad keys as CallConfigurations.Rating, but is a
        // separate type.
        @Keep
        data class Reaction(
            @SerializedName("enabled") val enabled: Boolean?,
            @SerializedName("happy") val happy: String?,
            @SerializedName("neutral") val neutral: String?,
            @SerializedName("sad") val sad: String?,
        )
    }

    @Keep
    data class IdleChatEnd(
        @SerializedName("enabled") val enabled: Boolean?
    )

    // Has the same enabled and size keys as CallConfigurations.CallWaitingQueue and is read from
    // chat_waiting_queue.
    @Keep
    data class ChatWaitingQueue(
        @SerializedName("enabled") val enabled: Boolean?,
        @SerializedName("size") val size: Int?
    )

    // Read from both call_departments and departments. isEngaged accepts the key engaged or
    // is_engaged, and isOnline accepts online or status; if one object carries both names, Gson
    // keeps the value it reads last. id drives the de-duplication in getChatAndCallDepartments,
    // and name drives every sort.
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

    // phonenumber, email and address are kept as raw strings, with no format checks here.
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

    // supportedRoles is a list of plain role strings. This consentBannerContent is separate from
    // the channel-level consent_banner_content field.
    @Keep
    data class CreditCardMasking(
        @SerializedName("allow_operator_to_unmask") val allowOperatorToUnmask: Boolean?,
        @SerializedName("consent_banner_content") val consentBannerContent: String?,
        @SerializedName("enabled") val enabled: Boolean?,
        @SerializedName("supported_roles") val supportedRoles: List<String>?,
        )

    // conversationMode keeps the order of the JSON array. An unrecognized string becomes a null
    // element in the list, because Gson's enum adapter yields null for names it does not know.
    @Keep
    data class HomepageConfigs(
        @SerializedName("conversation_mode") val conversationMode: List<ConversationMode>?,
        @SerializedName("offline_content") val offlineContent: String?,
        @SerializedName("online_content") val onlineContent: String?,
        @SerializedName("show_brand_logo") val showBrandLogo: Boolean?,
    ) {

        // Gson matches the JSON strings chat and call through each constant's @SerializedName, not
        // through the constant names, so renaming a constant does not change the key it parses.
        enum class ConversationMode {
            @SerializedName("chat")
            Chat,

            @SerializedName("call")
            Call
        }
    }

    // @field: puts the annotation on the backing field. A plain @SerializedName on these
    // constructor vals lands there as well, because the annotation cannot target a parameter, so
    // both styles in this class map keys the same way.
    @Keep
    data class Modifier(
        @field:SerializedName("id")
        val id: String?,
        @field:SerializedName("name")
        val name: String?
    )

    @Keep
    data class JwtAuthentication(
        @field:SerializedName("enabled")
        val enabled: Boolean?,
        @field:SerializedName("secret_key")
        val secretKey: String?
    )

    // duration is kept as a String and is not parsed into a number here.
    @Keep
    data class MissedChatEnd(
        @field:SerializedName("duration")
        val duration: String?,
        @field:SerializedName("enabled")
        val enabled: Boolean?
    )

    @Keep
    data class Notifications(
        @field:SerializedName("enabled")
        val enabled: Boolean?,
    )

    // enabled sits beside the separate operator and visitor permission objects. Nothing here
    // combines them, so each flag is read exactly as the JSON gives it.
    @Keep
    data class MessageActions(
        @field:SerializedName("enabled")
        val enabled: Boolean?,
        @field:SerializedName("operator")
        val operator: Operator?,
        @field:SerializedName("visitor")
        val visitor: Visitor?
    ) {
        /**
         * Has the same delete and edit shape as Visitor, but is kept as a separate type.
         */
        @Keep
        data class Operator(
            @field:SerializedName("delete")
            val delete: Boolean?,
            @field:SerializedName("edit")
            val edit: Boolean?
        )

        @Keep
        data class Visitor(
            @field:SerializedName("delete")
            val delete: Boolean?,
            @field:SerializedName("edit")
            val edit: Boolean?
        )
    }

    // Keys are lower-case words with no separators and must match exactly; each flag is null when
    // its key is absent.
    @Keep
    data class LicenseInfo(
        @field:SerializedName("assistallowed")
        val assistallowed: Boolean?,
        @field:SerializedName("audiocall")
        val audiocall: Boolean?,
        @field:SerializedName("conversationallowed")
        val conversationallowed: Boolean?,
        @field:SerializedName("creditmask")
        val creditmask: Boolean?,
        @field:SerializedName("faqallowed")
        val faqallowed: Boolean?,
        @field:SerializedName("filesharing")
        val filesharing: Boolean?,
        @field:SerializedName("issiqscreenshare")
        val issiqscreenshare: Boolean?,
        @field:SerializedName("planid")
        val planid: Int?
    )

    @Keep
    data class VoipConfig(
        @SerializedName("audiocall") val audiocall: Int?,
        @SerializedName("videocall") val videocall: Int?
    )

    @Keep
    data class TlsConfiguration(
        @SerializedName("isforcetlsenabled") val isforcetlsenabled: Boolean?,
        @SerializedName("tlsversion") val tlsversion: String?
    )

    @Keep
    data class MultiDepartmentSelector(
        @SerializedName("enable") val enable: Boolean?,
        @SerializedName("criteria") val criteria: Int?
    )

    // buttonText nests two texts under text1 and text2. code is an Int here, while some other code
    // fields, such as Widget.code, are Strings.
    @Keep
    data class NotifyCookies(
        @SerializedName("banner_content") val bannerContent: String?,
        @SerializedName("button_text") val buttonText: ButtonText?,
        @SerializedName("code") val code: Int?,
        @SerializedName("link_content") val linkContent: String?,
        @SerializedName("link_url") val linkUrl: String?
    ) {
        @Keep
        data class ButtonText(
            @SerializedName("text1") val text1: String?,
            @SerializedName("text2") val text2: String?
        )
    }

    @Keep
    data class NotifyGoogletranslatorUsage(
        @SerializedName("code") val code: Int?,
        @SerializedName("url") val url: String?
    )

    @Keep
    data class NotifyTerms(
        @SerializedName("banner_content") val bannerContent: String?,
        @SerializedName("code") val code: Int?,
        @SerializedName("negative_button_content") val negativeButtonContent: String?,
        @SerializedName("positive_button_content") val positiveButtonContent: String?,
        @SerializedName("url") val url: String?
    )

    // Holds the channel-level offline texts. It has the same keys as Widget.OfflineContent but is
    // a separate type, used by the channel's offlineContent field.
    @Keep
    data class OfflineContent(
        @SerializedName("action") val action: String?,
        @SerializedName("header") val header: String?,
        @SerializedName("sub_header") val subHeader: String?
    )

    // Holds the channel-level online texts and is distinct from Widget.OnlineContent, which has
    // the same keys.
    @Keep
    data class OnlineContent(
        @SerializedName("action") val action: String?,
        @SerializedName("header") val header: String?,
        @SerializedName("sub_header") val subHeader: String?
    )

    // audioCall accepts the key audio_call or audiocall and is kept as a String. The privacy
    // config values are Ints and longlastingcookiettl is a String, with no conversion here.
    @Keep
    data class PortalConfig(
        @SerializedName("chatprivacyconfig") val chatprivacyconfig: Int?,
        @SerializedName("chatprivacypolicyurl") val chatprivacypolicyurl: String?,
        @SerializedName("isgdprenabled") val isgdprenabled: Boolean?,
        @SerializedName("longlastingcookiettl") val longlastingcookiettl: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("trackingprivacyconfig") val trackingprivacyconfig: Int?,
        @SerializedName("trackingprivacypolicyurl") val trackingprivacypolicyurl: String?,
        @SerializedName(value = "audio_call", alternate = ["audiocall"]) val audioCall: String?
    )

    // Every parameter defaults to null, so Kotlin also generates a no-argument constructor, which
    // Gson uses to create the object before filling in the keys it finds. Article and its
    // CustomTitle follow the same pattern.
    @Keep
    data class Resources(
        @SerializedName("app_name")
        val appName: String? = null,
        @SerializedName("article")
        val article: Article? = null,
        @SerializedName("code")
        val code: String? = null,
        @SerializedName("faq")
        val faq: Faq? = null
    ) {

        // Has the same keys as Faq, but is a separate type with its own nested CustomTitle and
        // DefaultLanguage.
        @Keep
        data class Article(
            @SerializedName("allow_likes")
            val allowLikes: Boolean? = null,
            @SerializedName("categorial_view")
            val categorialView: Boolean? = null,
            @SerializedName("custom_title")
            val customTitle: CustomTitle? = null,
            @SerializedName("default_language")
            val defaultLanguage: DefaultLanguage? = null,
            @SerializedName("enabled")
            val enabled: Boolean? = null,
            @SerializedName("merge_department")
            val mergeDepartment: Boolean? = null,
            @SerializedName("show_creator_image")
            val showCreatorImage: Boolean? = null,
            @SerializedName("sort_type")
            val sortType: String? = null
        ) {

            /**
             * Holds one optional title per language-code key; fa_IR, pt_br and zh_tw become faIR,
             * ptBr and zhTw. it and or are ordinary property names here, since neither is a hard
             * keyword in Kotlin. Nothing in this class picks a title for a locale.
             */
            @Keep
            data class CustomTitle(
                @SerializedName("ar")
                val ar: String? = null,
                @SerializedName("bg")
                val bg: String? = null,
                @SerializedName("bn")
                val bn: String? = null,
                @SerializedName("ca")
                val ca: String? = null,
                @SerializedName("cs")
                val cs: String? = null,
                @SerializedName("da")
                val da: String? = null,
                @SerializedName("de")
                val de: String? = null,
                @SerializedName("el")
                val el: String? = null,
                @SerializedName("en")
                val en: String? = null,
                @SerializedName("es")
                val es: String? = null,
                @SerializedName("fa_IR")
                val faIR: String? = null,
                @SerializedName("fi")
                val fi: String? = null,
                @SerializedName("fil")
                val fil: String? = null,
                @SerializedName("fr")
                val fr: String? = null,
                @SerializedName("ga")
                val ga: String? = null,
                @SerializedName("gu")
                val gu: String? = null,
                @SerializedName("he")
                val he: String? = null,
                @SerializedName("hi")
                val hi: String? = null,
                @SerializedName("hr")
                val hr: String? = null,
                @SerializedName("hu")
                val hu: String? = null,
                @SerializedName("hy")
                val hy: String? = null,
                @SerializedName("id")
                val id: String? = null,
                @SerializedName("it")
                val it: String? = null,
                @SerializedName("iw")
                val iw: String? = null,
                @SerializedName("ja")
                val ja: String? = null,
                @SerializedName("ka")
                val ka: String? = null,
                @SerializedName("kk")
                val kk: String? = null,
                @SerializedName("kn")
                val kn: String? = null,
                @SerializedName("ko")
                val ko: String? = null,
                @SerializedName("ml")
                val ml: String? = null,
                @SerializedName("mr")
                val mr: String? = null,
                @SerializedName("nb")
                val nb: String? = null,
                @SerializedName("nl")
                val nl: String? = null,
                @SerializedName("or")
                val or: String? = null,
                @SerializedName("pa")
                val pa: String? = null,
                @SerializedName("pl")
                val pl: String? = null,
                @SerializedName("pt")
                val pt: String? = null,
                @SerializedName("pt_br")
                val ptBr: String? = null,
                @SerializedName("ro")
                val ro: String? = null,
                @SerializedName("ru")
                val ru: String? = null,
                @SerializedName("sk")
                val sk: String? = null,
                @SerializedName("sl")
                val sl: String? = null,
                @SerializedName("sv")
                val sv: String? = null,
                @SerializedName("ta")
                val ta: String? = null,
                @SerializedName("te")
                val te: String? = null,
                @SerializedName("th")
                val th: String? = null,
                @SerializedName("tr")
                val tr: String? = null,
                @SerializedName("uk")
                val uk: String? = null,
                @SerializedName("uz")
                val uz: String? = null,
                @SerializedName("vi")
                val vi: String? = null,
                @SerializedName("zh")
                val zh: String? = null,
                @SerializedName("zh_tw")
                val zhTw: String? = null
            )

            @Keep
            data class DefaultLanguage(
                @SerializedName("code") val code: String?, @SerializedName("enabled") val enabled: Boolean?
            )
        }

        // Has no parameter defaults, so there is no no-argument constructor and Gson creates the
        // object without calling one. Absent keys still end up null because every field is
        // nullable.
        @Keep
        data class Faq(
            @SerializedName("allow_likes")
            val allowLikes: Boolean?,
            @SerializedName("categorial_view")
            val categorialView: Boolean?,
            @SerializedName("custom_title")
            val customTitle: CustomTitle?,
            @SerializedName("default_language")
            val defaultLanguage: DefaultLanguage?,
            @SerializedName("enabled")
            val enabled: Boolean?,
            @SerializedName("merge_department")
            val mergeDepartment: Boolean?,
            @SerializedName("show_creator_image")
            val showCreatorImage: Boolean?,
            @SerializedName("sort_type")
            val sortType: String?
        )
        {
            /**
             * Uses the same language keys as Article.CustomTitle, but is a separate type without
             * defaults.
             */
            @Keep
            data class CustomTitle(
                @SerializedName("ar") val ar: String?,
                @SerializedName("bg") val bg: String?,
                @SerializedName("bn") val bn: String?,
                @SerializedName("ca") val ca: String?,
                @SerializedName("cs") val cs: String?,
                @SerializedName("da") val da: String?,
                @SerializedName("de") val de: String?,
                @SerializedName("el") val el: String?,
                @SerializedName("en") val en: String?,
                @SerializedName("es") val es: String?,
                @SerializedName("fa_IR") val faIR: String?,
                @SerializedName("fi") val fi: String?,
                @SerializedName("fil") val fil: String?,
                @SerializedName("fr") val fr: String?,
                @SerializedName("ga") val ga: String?,
                @SerializedName("gu") val gu: String?,
                @SerializedName("he") val he: String?,
                @SerializedName("hi") val hi: String?,
                @SerializedName("hr") val hr: String?,
                @SerializedName("hu") val hu: String?,
                @SerializedName("hy") val hy: String?,
                @SerializedName("id") val id: String?,
                @SerializedName("it") val it: String?,
                @SerializedName("iw") val iw: String?,
                @SerializedName("ja") val ja: String?,
                @SerializedName("ka") val ka: String?,
                @SerializedName("kk") val kk: String?,
                @SerializedName("kn") val kn: String?,
                @SerializedName("ko") val ko: String?,
                @SerializedName("ml") val ml: String?,
                @SerializedName("mr") val mr: String?,
                @SerializedName("nb") val nb: String?,
                @SerializedName("nl") val nl: String?,
                @SerializedName("or") val or: String?,
                @SerializedName("pa") val pa: String?,
                @SerializedName("pl") val pl: String?,
                @SerializedName("pt") val pt: String?,
                @SerializedName("pt_br") val ptBr: String?,
                @SerializedName("ro") val ro: String?,
                @SerializedName("ru") val ru: String?,
                @SerializedName("sk") val sk: String?,
                @SerializedName("sl") val sl: String?,
                @SerializedName("sv") val sv: String?,
                @SerializedName("ta") val ta: String?,
                @SerializedName("te") val te: String?,
                @SerializedName("th") val th: String?,
                @SerializedName("tr") val tr: String?,
                @SerializedName("uk") val uk: String?,
                @SerializedName("uz") val uz: String?,
                @SerializedName("vi") val vi: String?,
                @SerializedName("zh") val zh: String?,
                @SerializedName("zh_tw") val zhTw: String?
            )

            @Keep
            data class DefaultLanguage(
                @SerializedName("code")
                val code: String?,
                @SerializedName("enabled")
                val enabled: Boolean?
            )
        }
    }

    // departments stays an unparsed JsonElement, so Gson accepts any JSON shape there and
    // Department parsing does not apply. This class is distinct from Resources, which the
    // resources key maps to.
    @Keep
    data class Resource(
        @SerializedName("departments")
        val departments: JsonElement? = null,
        @SerializedName("use_chat_departments")
        val useChatDepartments: Boolean? = null
    )

    // type feeds isAudioCallRecordingEnabled, while the two consent messages are plain strings.
    @Keep
    data class Recording(
        @SerializedName("call_consent_message")
        val callConsentMessage: String?,
        @SerializedName("screenshare_consent_message")
        val screenshareConsentMessage: String?,
        @SerializedName("type")
        val type: Type?
    ){

        /**
         * Gson maps do_not_record, audio_call and audio_call_and_screen_share to these constants.
         * Any other string reads as null, which isAudioCallRecordingEnabled treats the same as no
         * recording.
         */
        enum class Type {
            @SerializedName("do_not_record")
            DoNotRecord,
            @SerializedName("audio_call")
            AudioCall,
            @SerializedName("audio_call_and_screen_share")
            AudioCallAndScreenShare
        }
    }

    // production is List<Any>, so its elements keep Gson's generic types; for example, a JSON
    // number 7 arrives as the Double 7.0.
    @Keep
    data class TestDevices(
        @SerializedName("production")
        val production: List<Any>?
    )

    @Keep
    data class VisitorQuestion(
        @SerializedName("default_text")
        val defaultText: String?,
        @SerializedName("mandatory")
        val mandatory: Boolean?,
        @SerializedName("place_holder")
        val placeHolder: String?
    )

    // Holds one Int for each of the android, ios, website and emailsignature keys; nothing here
    // chooses the value for the running platform.
    @Keep
    data class WaitingTimeConfig(
        @SerializedName("android")
        val android: Int?,
        @SerializedName("emailsignature")
        val emailsignature: Int?,
        @SerializedName("ios")
        val ios: Int?,
        @SerializedName("website")
        val website: Int?
    )

    // The float, offlineContent and onlineContent types carry the Widget. prefix to name the
    // nested classes explicitly, rather than kotlin.Float or the channel-level OnlineContent and
    // OfflineContent. widgetType here is read separately from the channel's own widget_type key.
    @Keep
    data class Widget(
        @SerializedName("app_name")
        val appName: String?,
        @SerializedName("button")
        val button: Button?,
        @SerializedName("code")
        val code: String?,
        @SerializedName("float")
        val float: Widget.Float?,
        @SerializedName("offline_content")
        val offlineContent: Widget.OfflineContent?,
        @SerializedName("online_content")
        val onlineContent: Widget.OnlineContent?,
        @SerializedName("widget_type")
        val widgetType: String?
    ) {

        /**
         * Its CustomSticker is distinct from Float.CustomSticker, though both carry enabled,
         * offline and online.
         */
        @Keep
        data class Button(
            @SerializedName("color")
            val color: String?,
            @SerializedName("custom_sticker")
            val customSticker: CustomSticker?,
            @SerializedName("hide_in_mobile_device")
            val hideInMobileDevice: Boolean?,
            @SerializedName("hide_when_offline")
            val hideWhenOffline: Boolean?,
            @SerializedName("modified_time")
            val modifiedTime: String?,
            @SerializedName("sticker")
            val sticker: String?
        ) {

            /**
             * offline and online hold one sticker record each, and enabled sits beside them;
             * nothing here picks one by status.
             */
            @Keep
            data class CustomSticker(
                @SerializedName("enabled")
                val enabled: Boolean?,
                @SerializedName("offline")
                val offline: Offline?,
                @SerializedName("online")
                val online: Online?
            ) {

                /**
                 * Has the same fields as the Online record beside it, but is a separate type.
                 */
                @Keep
                data class Offline(
                    @SerializedName("file_name")
                    val fileName: String?,
                    @SerializedName("id")
                    val id: String?,
                    @SerializedName("is_preview")
                    val isPreview: Boolean?,
                    @SerializedName("uploaded")
                    val uploaded: Boolean?,
                    @SerializedName("url")
                    val url: String?
                )

                @Keep
                data class Online(
                    @SerializedName("file_name")
                    val fileName: String?,
                    @SerializedName("id")
                    val id: String?,
                    @SerializedName("is_preview")
                    val isPreview: Boolean?,
                    @SerializedName("uploaded")
                    val uploaded: Boolean?,
                    @SerializedName("url")
                    val url: String?
                )
            }
        }

        /**
         * Parsed from the float key. showCompanyLogo here is separate from Chat.showCompanyLogo,
         * the flag getBrandLogoUrlIfAllowed reads.
         */
        @Keep
        data class Float(
            @SerializedName("color") val color: String?,
            @SerializedName("custom_sticker") val customSticker: CustomSticker?,
            @SerializedName("draggable") val draggable: Boolean?,
            @SerializedName("gravatar") val gravatar: Gravatar?,
            @SerializedName("hide_in_mobile_device") val hideInMobileDevice: Boolean?,
            @SerializedName("hide_tooltip") val hideTooltip: Boolean?,
            @SerializedName("hide_when_offline") val hideWhenOffline: Boolean?,
            @SerializedName("modified_time") val modifiedTime: String?,
            @SerializedName("position") val position: String?,
            @SerializedName("show_company_logo") val showCompanyLogo: Boolean?,
            @SerializedName("sticker") val sticker: String?
        ) {
            @Keep
            data class Gravatar(
                @SerializedName("enabled") val enabled: Boolean?,
                @SerializedName("file_name") val fileName: String?,
                @SerializedName("id") val id: String?,
                @SerializedName("is_preview") val isPreview: Boolean?,
                @SerializedName("url") val url: String?
            )

            /**
             * Float's own sticker type, distinct from Button.CustomSticker; Gson matches by key,
             * so the order of the nested Online and Offline declarations has no effect.
             */
            @Keep
            data class CustomSticker(
                @SerializedName("enabled") val enabled: Boolean?,
                @SerializedName("offline") val offline: Offline?,
                @SerializedName("online") val online: Online?
            ) {
                @Keep
                data class Online(
                    @SerializedName("file_name") val fileName: String?,
                    @SerializedName("id") val id: String?,
                    @SerializedName("is_preview") val isPreview: Boolean?,
                    @SerializedName("uploaded") val uploaded: Boolean?,
                    @SerializedName("url") val url: String?
                )

                @Keep
                data class Offline(
                    @SerializedName("file_name") val fileName: String?,
                    @SerializedName("id") val id: String?,
                    @SerializedName("is_preview") val isPreview: Boolean?,
                    @SerializedName("uploaded") val uploaded: Boolean?,
                    @SerializedName("url") val url: String?
                )
            }
        }

        // Texts shown on the widget while agents are online.
        @Keep
        data class OnlineContent(
            @SerializedName("action")
            val action: String?,
            @SerializedName("header")
            val header: String?,
            @SerializedName("sub_header")
            val subHeader: String?
        )

        // Texts shown on the widget while agents are offline.
        @Keep
        data class OfflineContent(
            @SerializedName("action")
            val action: String?,
            @SerializedName("header")
            val header: String?,
            @SerializedName("sub_header")
            val subHeader: String?
        )
    }
}
