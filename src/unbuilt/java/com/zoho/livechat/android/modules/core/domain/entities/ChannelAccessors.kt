/*
 * Holds a channel's configuration as Gson reads it from JSON, with each constructor property
 * mapped to the key in its @SerializedName and declared nullable, so a missing key leaves null. A
 * few computed members sit on top of the raw values: a brand logo URL gated by the chat's
 * company-logo flag, call and chat department lists sorted by name, a merged department list with
 * duplicate ids removed, and an audio-recording check that combines a flag with the recording
 * type. The department lists and three enabled flags are private constructor properties, readable
 * only through these members. Nothing is cached, so each getter recomputes from the constructor
 * values on every call.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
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

    fun getBrandLogoUrlIfAllowed(): String? {
        // Gives logoUrl only when it is non-null and non-empty and the chat's getShowCompanyLogo()
        // returns exactly true. A null chat or a null or false flag yields null, and so does an
        // empty logoUrl even when the flag is true.
        return if (!logoUrl.isNullOrEmpty() && chat?.getShowCompanyLogo() == true) logoUrl else null
    }

    val callDepartments: List<Department>?
        get() {
            // Builds a new name-sorted list on every access and leaves the deserialized order
            // untouched. If name is nullable, compareBy places null names first. Null stays null.
            return _callDepartments?.sortedWith(compareBy { it.name })
        }

    val chatDepartments: List<Department>?
        get() {
            // Same as callDepartments, but for the list read from the "departments" key.
            return _chatDepartments?.sortedWith(compareBy { it.name })
        }

    // Merges call and chat departments, skipping entries without an id or with an id already added
    fun getChatAndCallDepartments(): List<Department> {
        val chatAndCallDepartments: MutableList<Department> = ArrayList()
        // Ids are compared by equals and hashCode, so the set works whatever type getId() returns.
        val existingIds: MutableSet<Any?> = HashSet()
        // Call departments are scanned first, so when both lists share an id, the call-department
        // instance is the one kept. For example, call [A(id 1)] and chat [A2(id 1), B(id 2)] give
        // A and B.
        callDepartments?.forEach { department: Department ->
            if (department.getId() != null && !existingIds.contains(department.getId())) {
                chatAndCallDepartments.add(department)
                existingIds.add(department.getId())
            }
        }
        // A chat department is added only if no call department, and no earlier chat department,
        // already used its id.
        chatDepartments?.forEach { department: Department ->
            if (department.getId() != null && !existingIds.contains(department.getId())) {
                chatAndCallDepartments.add(department)
                existingIds.add(department.getId())
            }
        }

        // The merged list is sorted by name again, so the call-first insertion order does not
        // survive in the result. When both source lists are null, the result is an empty list, not
        // null.
        return chatAndCallDepartments.sortedWith(compareBy { it.name })
    }

    // Returns the raw deserialized value, where null means the key was absent.
    fun isAppEnabled(): Boolean? {
        return isAppEnabled
    }

    // The value stays a String exactly as received and is never converted to a Boolean here, so
    // callers have to interpret it themselves.
    fun isBusinessHoursEnabled(): String? {
        return isBusinessHoursEnabled
    }

    // Reads the "is_enabled" key, which is separate from the public enabled property bound to
    // "enabled".
    fun isEnabled(): Boolean? {
        return isEnabled
    }

    val isAudioCallRecordingEnabled: Boolean
        get() {
            // True only when callRecording is exactly true and the recording type is AudioCall or
            // AudioCallAndScreenShare. A null recording, a null flag or any other type gives
            // false. For example, callRecording true with type AudioCallAndScreenShare returns
            // true.
            return (callRecording == true && (recording?.getType() == Recording.Type.AudioCall
                    || recording?.getType() == Recording.Type.AudioCallAndScreenShare))
        }
}
