/*
 * Holds a channel's settings as read from a JSON payload. Each nullable field is bound to one JSON
 * key by its SerializedName and stays null when that key is absent. A reflection-based reader such
 * as Gson fills the private fields directly, and the class has no setters. hashCode folds the
 * fields in a fixed order into one Int with the multiply-by-31 scheme, so two instances whose
 * hashed fields hold equal values get the same hash.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.common.domain.entities.Form

/**
 * Keep stops code shrinking from removing or renaming the class and its members, because
 * reflection-based JSON binding has to find these fields by name at runtime.
 */
@Keep
class Channel {
    /**
     * Each field starts as null and is replaced only when its key appears in the JSON, so a null
     * here can mean the key was absent or was sent as null; callers cannot tell the two apart.
     */
    @SerializedName("abusive_content_moderation")
    private val abusiveContentModeration: AbusiveContentModeration? = null

    @SerializedName("allow_chat_reopen")
    private val allowChatReopen: Boolean? = null

    @SerializedName("allow_multiple_live_chat")
    private val allowMultipleLiveChat: Boolean? = null

    @SerializedName("app_id")
    private val appId: String? = null

    @SerializedName("appname")
    private val appName: String? = null

    @SerializedName("article_css_url")
    private val articleCssUrl: String? = null

    @SerializedName("article_css_version")
    private val articleCssVersion: String? = null

    @SerializedName("bundle_name")
    private val bundleName: String? = null

    @SerializedName("call")
    private val callConfigurations: CallConfigurations? = null

    /**
     * Departments offered for calls come from call_departments. They are kept apart from the chat
     * list read from departments, even though both use the Department type.
     */
    @SerializedName("call_departments")
    private val _callDepartments: List<Department>? = null

    @SerializedName("call_recording")
    private val callRecording: Boolean? = null

    @SerializedName("call_status")
    private val callStatus: Boolean? = null

    @SerializedName("chat")
    private val chat: Chat? = null

    @SerializedName("chat_assignment")
    private val chatAssignment: String? = null

    @SerializedName("chat_waiting_queue")
    private val chatWaitingQueue: ChatWaitingQueue? = null

    @SerializedName("color")
    private val color: String? = null

    @SerializedName("company_name")
    private val companyName: String? = null

    @SerializedName("components")
    private val components: List<String>? = null

    @SerializedName("consent_banner_content")
    private val consentBannerContent: String? = null

    @SerializedName("contact")
    private val contact: Contact? = null

    @SerializedName("cookie_preference")
    private val cookiePreference: String? = null

    @SerializedName("created_by")
    private val createdBy: String? = null

    @SerializedName("created_time")
    private val createdTime: String? = null

    @SerializedName("creator")
    private val creator: Creator? = null

    @SerializedName("credit_card_masking")
    private val creditCardMasking: CreditCardMasking? = null

    /**
     * The JSON key departments feeds this chat department list; the underscore name pairs it with
     * _callDepartments rather than matching the key.
     */
    @SerializedName("departments")
    private val _chatDepartments: List<Department>? = null

    @SerializedName("dynamic_configurations")
    private val dynamicConfigurations: DynamicConfigurations? = null

    @SerializedName("enabled")
    private val enabled: Boolean? = null

    @SerializedName("font")
    private val font: String? = null

    /**
     * Form.Type is an enum, so Gson matches the JSON string against its constants. A string with
     * no matching constant leaves this null instead of failing the whole parse.
     */
    @SerializedName("form_type")
    private val formType: Form.Type? = null

    @SerializedName("form_fields_auto_pick_enabled")
    private val formFieldsAutoPickEnabled: Boolean? = null

    @SerializedName("hide_when_offline")
    private val hideWhenOffline: Boolean? = null

    @SerializedName("homepage_configs")
    private val homepageConfigs: HomepageConfigs? = null

    @SerializedName("idle_chat_end")
    private val idleChatEnd: IdleChatEnd? = null

    @SerializedName("integrations")
    private val integrations: List<String>? = null

    @SerializedName("is_app_enabled")
    private val isAppEnabled: Boolean? = null

    /**
     * Despite the name this is a String, not a Boolean, so any check on it has to compare against
     * the text the payload sends.
     */
    @SerializedName("is_business_hours_enabled")
    private val isBusinessHoursEnabled: String? = null

    @SerializedName("is_enabled")
    private val isEnabled: Boolean? = null

    @SerializedName("jwt_authentication")
    private val jwtAuthentication: JwtAuthentication? = null

    @SerializedName("language")
    private val language: String? = null

    @SerializedName("license_info")
    private val licenseInfo: LicenseInfo? = null

    @SerializedName("logo_url")
    private val logoUrl: String? = null

    @SerializedName("lsid")
    private val lsid: String? = null

    @SerializedName("mail_transcript")
    private val mailTranscript: Boolean? = null

    @SerializedName("mask_visitor_ip")
    private val maskVisitorIp: Boolean? = null

    @SerializedName("message_actions")
    private val messageActions: MessageActions? = null

    @SerializedName("missed_chat_end")
    private val missedChatEnd: MissedChatEnd? = null

    @SerializedName("modified_time")
    private val modifiedTime: String? = null

    @SerializedName("modifier")
    private val modifier: Modifier? = null

    @SerializedName("notifications")
    private val notifications: Notifications? = null

    @SerializedName("notify_cookies")
    private val notifyCookies: NotifyCookies? = null

    @SerializedName("notify_googletranslator_usage")
    private val notifyGoogletranslatorUsage: NotifyGoogletranslatorUsage? = null

    @SerializedName("notify_terms")
    private val notifyTerms: NotifyTerms? = null

    @SerializedName("offline_content")
    private val offlineContent: OfflineContent? = null

    @SerializedName("online_content")
    private val onlineContent: OnlineContent? = null

    @SerializedName("portal_config")
    private val portalConfig: PortalConfig? = null

    @SerializedName("privacy")
    private val privacy: Boolean? = null

    @SerializedName("read_receipt")
    private val readReceipt: Boolean? = null

    @SerializedName("recording")
    private val recording: Recording? = null

    @SerializedName("reply_time")
    private val replyTime: String? = null

    @SerializedName("resource")
    private val resource: Resource? = null

    @SerializedName("resources")
    private val resources: Resources? = null

    @SerializedName("seasonaltheme_enabled")
    private val seasonalthemeEnabled: Boolean? = null

    @SerializedName("share_file")
    private val shareFile: Boolean? = null

    @SerializedName("share_screen")
    private val shareScreen: Boolean? = null

    @SerializedName("show_brand_logo")
    private val showBrandLogo: Boolean? = null

    @SerializedName("show_emojis")
    private val showEmojis: Boolean? = null

    /**
     * Status is kept as raw text with no enum mapping, so a value the client has never seen still
     * parses without error.
     */
    @SerializedName("status")
    private val status: String? = null

    /**
     * Starts from the first field's hash, then for each later field multiplies the running total
     * by 31 and adds that field's hash. Int arithmetic wraps on overflow, so large or negative
     * results are normal. Reordering these lines or adding a field changes every hash value, which
     * matters if a hash is stored or compared outside one run.
     */
    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable receiver returns 0 for null, so neither this line nor
        // the ones that follow need a null check. If every field is null, each step gives 31 * 0 +
        // 0 and the result is 0.
        var result = abusiveContentModeration.hashCode()
        // Boolean hashes are 1231 for true and 1237 for false. Example: with
        // abusiveContentModeration null, result is 0. allowChatReopen true gives 31 * 0 + 1231 =
        // 1231. allowMultipleLiveChat false then gives 31 * 1231 + 1237 = 39398. Swapping the two
        // values gives a different total, which is why field order matters.
        result = 31 * result + allowChatReopen.hashCode()
        result = 31 * result + allowMultipleLiveChat.hashCode()
        result = 31 * result + appId.hashCode()
        result = 31 * result + appName.hashCode()
        result = 31 * result + articleCssUrl.hashCode()
        result = 31 * result + articleCssVersion.hashCode()
        result = 31 * result + bundleName.hashCode()
        result = 31 * result + callConfigurations.hashCode()
        // Lists use an explicit ?: 0, which yields the same 0 for null as the plain calls on other
        // lines. A non-null List hashes its elements in order, so the same departments in another
        // order give a different value.
        result = 31 * result + (_callDepartments?.hashCode() ?: 0)
        result = 31 * result + callRecording.hashCode()
        result = 31 * result + callStatus.hashCode()
        result = 31 * result + chat.hashCode()
        result = 31 * result + chatAssignment.hashCode()
        result = 31 * result + chatWaitingQueue.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + companyName.hashCode()
        // Components is hashed by content, so two channels whose lists hold equal strings in the
        // same order contribute the same value here.
        result = 31 * result + (components?.hashCode() ?: 0)
        result = 31 * result + consentBannerContent.hashCode()
        result = 31 * result + contact.hashCode()
        result = 31 * result + cookiePreference.hashCode()
        result = 31 * result + createdBy.hashCode()
        result = 31 * result + createdTime.hashCode()
        result = 31 * result + creator.hashCode()
        result = 31 * result + creditCardMasking.hashCode()
        result = 31 * result + (_chatDepartments?.hashCode() ?: 0)
        result = 31 * result + dynamicConfigurations.hashCode()
        result = 31 * result + enabled.hashCode()
        result = 31 * result + font.hashCode()
        result = 31 * result + formType.hashCode()
        result = 31 * result + formFieldsAutoPickEnabled.hashCode()
        result = 31 * result + hideWhenOffline.hashCode()
        result = 31 * result + homepageConfigs.hashCode()
        result = 31 * result + idleChatEnd.hashCode()
        result = 31 * result + (integrations?.hashCode() ?: 0)
        result = 31 * result + isAppEnabled.hashCode()
        result = 31 * result + isBusinessHoursEnabled.hashCode()
        result = 31 * result + isEnabled.hashCode()
        result = 31 * result + jwtAuthentication.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + licenseInfo.hashCode()
        result = 31 * result + logoUrl.hashCode()
        result = 31 * result + lsid.hashCode()
        result = 31 * result + mailTranscript.hashCode()
        result = 31 * result + maskVisitorIp.hashCode()
        result = 31 * result + messageActions.hashCode()
        result = 31 * result + missedChatEnd.hashCode()
        result = 31 * result + modifiedTime.hashCode()
        result = 31 * result + modifier.hashCode()
        result = 31 * result + notifications.hashCode()
        result = 31 * result + notifyCookies.hashCode()
        result = 31 * result + notifyGoogletranslatorUsage.hashCode()
        result = 31 * result + notifyTerms.hashCode()
        result = 31 * result + offlineContent.hashCode()
        result = 31 * result + onlineContent.hashCode()
        result = 31 * result + portalConfig.hashCode()
        result = 31 * result + privacy.hashCode()
        result = 31 * result + readReceipt.hashCode()
        result = 31 * result + recording.hashCode()
        result = 31 * result + replyTime.hashCode()
        result = 31 * result + resource.hashCode()
        result = 31 * result + resources.hashCode()
        result = 31 * result + seasonalthemeEnabled.hashCode()
        result = 31 * result + shareFile.hashCode()
        result = 31 * result + shareScreen.hashCode()
        result = 31 * result + showBrandLogo.hashCode()
        result = 31 * result + showEmojis.hashCode()
        result = 31 * result + showLauncher.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + testDevices.hashCode()
        result = 31 * result + trackDntWebsites.hashCode()
        result = 31 * result + uniqueName.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + versionChanged.hashCode()
        result = 31 * result + viewConversation.hashCode()
        result = 31 * result + visitorQuestion.hashCode()
        result = 31 * result + voiceNotesEnabled.hashCode()
        result = 31 * result + waitingTime.hashCode()
        result = 31 * result + waitingTimeConfig.hashCode()
        result = 31 * result + whiteLabelled.hashCode()
        result = 31 * result + widget.hashCode()
        result = 31 * result + widgetType.hashCode()
        result = 31 * result + windowType.hashCode()
        result = 31 * result + wmsServerUrl.hashCode()
        // The total after all fields is returned unchanged. The fields shown are val, so the value
        // stays stable for an instance unless a nested object's own hash changes.
        return result
    }
}
