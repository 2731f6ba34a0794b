/*
 * Holds a single channel's settings as one immutable data class, filled by Gson from a JSON object
 * whose keys are matched through @SerializedName. Nested setting groups each map to their own
 * entity types, such as Chat, Contact and Widget. The chat and call department lists use
 * Form-independent Department entries. The form type comes from the common Form entity.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.common.domain.entities.Form

@Keep
data class Channel(
    @SerializedName("abusive_content_moderation")
    val abusiveContentModeration: AbusiveContentModeration? = null,
    @SerializedName("allow_chat_reopen")
    val allowChatReopen: Boolean? = null,
    @SerializedName("allow_multiple_live_chat")
    val allowMultipleLiveChat: Boolean? = null,
    @SerializedName("app_id")
    val appId: String? = null,
    @SerializedName("appname")
    val appName: String? = null,
    @SerializedName("article_css_url")
    val articleCssUrl: String? = null,
    @SerializedName("article_css_version")
    val articleCssVersion: String? = null,
    @SerializedName("bundle_name")
    val bundleName: String? = null,
    @SerializedName("call")
    val callConfigurations: CallConfigurations? = null,
    @SerializedName("call_departments")
    private val _callDepartments: List<Department>? = listOf(),
    @SerializedName("call_recording")
    val callRecording: Boolean? = null,
    @SerializedName("call_status")
    val callStatus: Boolean? = null,
    @SerializedName("chat")
    val chat: Chat? = null,
    @SerializedName("chat_assignment")
    val chatAssignment: String? = null,
    @SerializedName("chat_waiting_queue")
    val chatWaitingQueue: ChatWaitingQueue? = null,
    @SerializedName("color")
    val color: String? = null,
    @SerializedName("company_name")
    val companyName: String? = null,
    @SerializedName("components")
    val components: List<String>? = listOf(),
    @SerializedName("consent_banner_content")
    val consentBannerContent: String? = null,
    @SerializedName("contact")
    val contact: Contact? = null,
    @SerializedName("cookie_preference")
    val cookiePreference: String? = null,
    @SerializedName("created_by")
    val createdBy: String? = null,
    @SerializedName("created_time")
    val createdTime: String? = null,
    @SerializedName("creator")
    val creator: Creator? = null,
    @SerializedName("credit_card_masking")
    val creditCardMasking: CreditCardMasking? = null,
    @SerializedName("departments")
    private val _chatDepartments: List<Department>? = listOf(),
    @SerializedName("dynamic_configurations") val dynamicConfigurations: DynamicConfigurations? = null,
    @SerializedName("enabled")
    val enabled: Boolean? = null,
    @SerializedName("font")
    val font: String? = null,
    @SerializedName("form_type")
    val formType: Form.Type? = null,
    @SerializedName("form_fields_auto_pick_enabled") val formFieldsAutoPickEnabled: Boolean? = null,
    @SerializedName("hide_when_offline")
    val hideWhenOffline: Boolean? = null,
    @SerializedName("homepage_configs")
    val homepageConfigs: HomepageConfigs? = null,
    @SerializedName("idle_chat_end")
    val idleChatEnd: IdleChatEnd? = null,
    @SerializedName("integrations") val integrations: List<String>? = null,
    @SerializedName("is_app_enabled")
    val isAppEnabled: Boolean? = null,
    @SerializedName("is_business_hours_enabled")
    val isBusinessHoursEnabled: String? = null,
    @SerializedName("is_enabled")
    val isEnabled: Boolean? = null,
    @SerializedName("jwt_authentication")
    val jwtAuthentication: JwtAuthentication? = null,
    @SerializedName("language")
    val language: String? = null,
    @SerializedName("license_info")
    val licenseInfo: LicenseInfo? = null,
    @SerializedName("logo_url")
    val logoUrl: String? = null,
    @SerializedName("lsid")
    val lsid: String? = null,
    @SerializedName("mail_transcript")
    val mailTranscript: Boolean? = null,
    @SerializedName("mask_visitor_ip")
    val maskVisitorIp: Boolean? = null,
    @SerializedName("message_actions")
    val messageActions: MessageActions? = null,
    @SerializedName("missed_chat_end")
    val missedChatEnd: MissedChatEnd? = null,
    @SerializedName("modified_time")
    val modifiedTime: String? = null,
    @SerializedName("modifier")
    val modifier: Modifier? = null,
    @SerializedName("notifications")
    val notifications: Notifications? = null,
    @SerializedName("notify_cookies")
    val notifyCookies: NotifyCookies? = null,
    @SerializedName("notify_googletranslator_usage")
    val notifyGoogletranslatorUsage: NotifyGoogletranslatorUsage? = null,
    @SerializedName("notify_terms")
    val notifyTerms: NotifyTerms? = null,
    @SerializedName("offline_content")
    val offlineContent: OfflineContent? = null,
    @SerializedName("online_content")
    val onlineContent: OnlineContent? = null,
    @SerializedName("portal_config")
    val portalConfig: PortalConfig? = null,
    @SerializedName("privacy")
    val privacy: Boolean? = null,
    @SerializedName("read_receipt")
    val readReceipt: Boolean? = null,
    @SerializedName("recording")
    val recording: Recording? = null,
    @SerializedName("reply_time")
    val replyTime: String? = null,
    @SerializedName("resource")
    val resource: Resource? = null,
    @SerializedName("resources")
    val resources: Resources? = null,
    @SerializedName("seasonaltheme_enabled")
    val seasonalthemeEnabled: Boolean? = null,
    @SerializedName("share_file")
    val shareFile: Boolean? = null,
    @SerializedName("share_screen")
    val shareScreen: Boolean? = null,
    @SerializedName("show_brand_logo")
    val showBrandLogo: Boolean? = null,
    @SerializedName("show_emojis")
    val showEmojis: Boolean? = null,
    @SerializedName("show_launcher")
    val showLauncher: Boolean? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("test_devices")
    val testDevices: TestDevices? = null,
    @SerializedName("track_dnt_websites")
    val trackDntWebsites: Boolean? = null,
    @SerializedName("unique_name")
    val uniqueName: String? = null,
    @SerializedName("version")
    val version: String? = null,
    val versionChanged: Boolean? = null,
    @SerializedName("view_conversation")
    val viewConversation: Boolean? = null,
    @SerializedName("visitor_question")
    val visitorQuestion: VisitorQuestion? = null,
    @SerializedName("voice_notes")
    val voiceNotesEnabled: Boolean? = null,
    @SerializedName("waiting_time")
    val waitingTime: String? = null,
    @SerializedName("waiting_time_config")
    val waitingTimeConfig: WaitingTimeConfig? = null,
    val whiteLabelled: Boolean? = null,
    val widget: Widget? = null,
    val widgetType: String? = null,
    @SerializedName("window_type")
    val windowType: Int? = null,
    @SerializedName("wms_server_url")
    val wmsServerUrl: String? = null
)
