/*
 * Holds one channel's settings as read from JSON by Gson, where each @SerializedName key maps onto
 * a private, nullable constructor property. A key missing from the JSON leaves its property null,
 * because none of the properties declares a default value. Equality is written out by hand. It
 * checks all 84 constructor properties in declaration order and stops at the first one that
 * differs. Because every property is private, only this class's own members, such as equals, can
 * read them.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.common.domain.entities.Form

@Keep
data class Channel (@SerializedName("abusive_content_moderation") private val abusiveContentModeration: AbusiveContentModeration?, @SerializedName("allow_chat_reopen") private val allowChatReopen: Boolean?, @SerializedName("allow_multiple_live_chat") private val allowMultipleLiveChat: Boolean?, @SerializedName("app_id") private val appId: String?, @SerializedName("appname") private val appName: String?, @SerializedName("article_css_url") private val articleCssUrl: String?, @SerializedName("article_css_version") private val articleCssVersion: String?, @SerializedName("bundle_name") private val bundleName: String?, @SerializedName("call") private val callConfigurations: CallConfigurations?, @SerializedName("call_departments") private val _callDepartments: List<Department>?, @SerializedName("call_recording") private val callRecording: Boolean?, @SerializedName("call_status") private val callStatus: Boolean?, @SerializedName("chat") private val chat: Chat?, @SerializedName("chat_assignment") private val chatAssignment: String?, @SerializedName("chat_waiting_queue") private val chatWaitingQueue: ChatWaitingQueue?, @SerializedName("color") private val color: String?, @SerializedName("company_name") private val companyName: String?, @SerializedName("components") private val components: List<String>?, @SerializedName("consent_banner_content") private val consentBannerContent: String?, @SerializedName("contact") private val contact: Contact?, @SerializedName("cookie_preference") private val cookiePreference: String?, @SerializedName("created_by") private val createdBy: String?, @SerializedName("created_time") private val createdTime: String?, @SerializedName("creator") private val creator: Creator?, @SerializedName("credit_card_masking") private val creditCardMasking: CreditCardMasking?, @SerializedName("departments") private val _chatDepartments: List<Department?>?, @SerializedName("dynamic_configurations") private val dynamicConfigurations: DynamicConfigurations?, @SerializedName("enabled") private val enabled: Boolean?, @SerializedName("font") private val font: String?, @SerializedName("form_type") private val formType: Form.Type?, @SerializedName("form_fields_auto_pick_enabled") private val formFieldsAutoPickEnabled: Boolean?, @SerializedName("hide_when_offline") private val hideWhenOffline: Boolean?, @SerializedName("homepage_configs") private val homepageConfigs: HomepageConfigs?, @SerializedName("idle_chat_end") private val idleChatEnd: IdleChatEnd?, @SerializedName("integrations") private val integrations: List<String?>?, @SerializedName("is_app_enabled") private val isAppEnabled: Boolean?, @SerializedName("is_business_hours_enabled") private val isBusinessHoursEnabled: String?, @SerializedName("is_enabled") private val isEnabled: Boolean?, @SerializedName("jwt_authentication") private val jwtAuthentication: JwtAuthentication?, @SerializedName("language") private val language: String?, @SerializedName("license_info") private val licenseInfo: LicenseInfo?, @SerializedName("logo_url") private val logoUrl: String?, @SerializedName("lsid") private val lsid: String?, @SerializedName("mail_transcript") private val mailTranscript: Boolean?, @SerializedName("mask_visitor_ip") private val maskVisitorIp: Boolean?, @SerializedName("message_actions") private val messageActions: MessageActions?, @SerializedName("missed_chat_end") private val missedChatEnd: MissedChatEnd?, @SerializedName("modified_time") private val modifiedTime: String?, @SerializedName("modifier") private val modifier: Modifier?, @SerializedName("notifications") private val notifications: Notifications?, @SerializedName("notify_cookies") private val notifyCookies: NotifyCookies?, @SerializedName("notify_googletranslator_usage") private val notifyGoogletranslatorUsage: NotifyGoogletranslatorUsage?, @SerializedName("notify_terms") private val notifyTerms: NotifyTerms?, @SerializedName("offline_content") private val offlineContent: OfflineContent?, @SerializedName("online_content") private val onlineContent: OnlineContent?, @SerializedName("portal_config") private val portalConfig: PortalConfig?, @SerializedName("privacy") private val privacy: Boolean?, @SerializedName("read_receipt") private val readReceipt: Boolean?, @SerializedName("recording") private val recording: Recording?, @SerializedName("reply_time") private val replyTime: String?, @SerializedName("resource") private val resource: Resource?, @SerializedName("resources") private val resources: Resources?, @SerializedName("seasonaltheme_enabled") private val seasonalthemeEnabled: Boolean?, @SerializedName("share_file") private val shareFile: Boolean?, @SerializedName("share_screen") private val shareScreen: Boolean?, @SerializedName("show_brand_logo") private val showBrandLogo: Boolean?, @SerializedName("show_emojis") private val showEmojis: Boolean?, @SerializedName("show_launcher") private val showLauncher: Boolean?, @SerializedName("status") private val status: String?, @SerializedName("test_devices") private val testDevices: TestDevices?, @SerializedName("track_dnt_websites") private val trackDntWebsites: Boolean?, @SerializedName("unique_name") private val uniqueName: String?, @SerializedName("version") private val version: String?, @SerializedName("version_changed") private val versionChanged: Boolean?, @SerializedName("view_conversation") private val viewConversation: Boolean?,
                                    @SerializedName("visitor_question") private val visitorQuestion: VisitorQuestion?, @SerializedName("voice_notes_enabled") private val voiceNotesEnabled: Boolean?, @SerializedName("waiting_time") private val waitingTime: String?, @SerializedName("waiting_time_config") private val waitingTimeConfig: WaitingTimeConfig?, @SerializedName("whitelabel") private val whiteLabelled: Boolean?, @SerializedName("widget") private val widget: Widget?, @SerializedName("widget_type") private val widgetType: String?, @SerializedName("windowtype") private val windowType: Integer?, @SerializedName("wms_server_url") private val wmsServerUrl: String?) {

    // This override replaces the equals a data class would generate, and it reaches the same
    // result through explicit checks. Each != on a nullable property is null-aware: null against
    // null counts as equal, and null against a value counts as different. Non-null values fall
    // through to their own equals. The branches only decide where the method stops. It returns
    // true only after every check has passed.
    override fun equals(other: Any?): Boolean {
        // Comparing an instance with itself returns at once, skipping all 84 property checks.
        if(this === other) return true
        // A null argument or an object of any other class fails this test, so the property checks
        // always run on two Channel instances.
        if(other !is Channel)
            return false
        else if(abusiveContentModeration != other.abusiveContentModeration)
            return false
        else if(allowChatReopen != other.allowChatReopen)
            return false
        else if(allowMultipleLiveChat != other.allowMultipleLiveChat)
            return false
        else if(appId != other.appId)
            return false
        else if(appName != other.appName)
            return false
        else if(articleCssUrl != other.articleCssUrl)
            return false
        else if(articleCssVersion != other.articleCssVersion)
            return false
        else if(bundleName != other.bundleName)
            return false
        else if(callConfigurations != other.callConfigurations)
            return false
        else if(_callDepartments != other._callDepartments)
            return false
        else if(callRecording != other.callRecording)
            return false
        else if(callStatus != other.callStatus)
            return false
        else if(chat != other.chat)
            return false
        else if(chatAssignment != other.chatAssignment)
            return false
        else if(chatWaitingQueue != other.chatWaitingQueue)
            return false
        else if(color != other.color)
            return false
        else if(companyName != other.companyName)
            return false
        else if(components != other.components)
            return false
        else if(consentBannerContent != other.consentBannerContent)
            return false
        else if(contact != other.contact)
            return false
        else if(cookiePreference != other.cookiePreference)
            return false
        else if(createdBy != other.createdBy)
            return false
        else if(createdTime != other.createdTime)
            return false
        else if(creator != other.creator)
            return false
        else if(creditCardMasking != other.creditCardMasking)
            return false
        else if(_chatDepartments != other._chatDepartments)
            return false
        else if(dynamicConfigurations != other.dynamicConfigurations)
            return false
        else if(enabled != other.enabled)
            return false
        else if(font != other.font)
            return false
        else if(formType != other.formType)
            return false
        else if(formFieldsAutoPickEnabled != other.formFieldsAutoPickEnabled)
            return false
        else if(hideWhenOffline != other.hideWhenOffline)
            return false
        else if(homepageConfigs != other.homepageConfigs)
            return false
        else if(idleChatEnd != other.idleChatEnd)
            return false
        else if(integrations != other.integrations)
            return false
        else if(isAppEnabled != other.isAppEnabled)
            return false
        else if(isBusinessHoursEnabled != other.isBusinessHoursEnabled)
            return false
        else if(isEnabled != other.isEnabled)
            return false
        else if(jwtAuthentication != other.jwtAuthentication)
            return false
        else if(language != other.language)
            return false
        else if(licenseInfo != other.licenseInfo)
            return false
        else if(logoUrl != other.logoUrl)
            return false
        else if(lsid != other.lsid)
            return false
        else if(mailTranscript != other.mailTranscript)
            return false
        else if(maskVisitorIp != other.maskVisitorIp)
            return false
        else if(messageActions != other.messageActions)
            return false
        else if(missedChatEnd != other.missedChatEnd)
            return false
        else if(modifiedTime != other.modifiedTime)
            return false
        else if(modifier != other.modifier)
            return false
        else if(notifications != other.notifications)
            return false
        else if(notifyCookies != other.notifyCookies)
            return false
        else if(notifyGoogletranslatorUsage != other.notifyGoogletranslatorUsage)
            return false
        else if(notifyTerms != other.notifyTerms)
            return false
        else if(offlineContent != other.offlineContent)
            return false
        else if(onlineContent != other.onlineContent)
            return false
        else if(portalConfig != other.portalConfig)
            return false
        else if(privacy != other.privacy)
            return false
        else if(readReceipt != other.readReceipt)
            return false
        else if(recording != other.recording)
            return false
        else if(replyTime != other.replyTime)
            return false
        else if(resource != other.resource)
            return false
        else if(resources != other.resources)
            return false
        else if(seasonalthemeEnabled != other.seasonalthemeEnabled)
            return false
        else if(shareFile != other.shareFile)
            return false
        else if(shareScreen != other.shareScreen)
            return false
        else if(showBrandLogo != other.showBrandLogo)
            return false
        else if(showEmojis != other.showEmojis)
            return false
        else if(showLauncher != other.showLauncher)
            return false
        else if(status != other.status)
            return false
        else if(testDevices != other.testDevices)
            return false
        else if(trackDntWebsites != other.trackDntWebsites)
            return false
        else if(uniqueName != other.uniqueName)
            return false
        else if(version != other.version)
            return false
        else if(versionChanged != other.versionChanged)
            return false
        else if(viewConversation != other.viewConversation)
            return false
        else if(visitorQuestion != other.visitorQuestion)
            return false
        else if(voiceNotesEnabled != other.voiceNotesEnabled)
            return false
        else if(waitingTime != other.waitingTime)
            return false
        else if(waitingTimeConfig != other.waitingTimeConfig)
            return false
        else if(whiteLabelled != other.whiteLabelled)
            return false
        else if(widget != other.widget)
            return false
        else if(widgetType != other.widgetType)
            return false
        else if(windowType != other.windowType)
            return false
        else if(wmsServerUrl != other.wmsServerUrl)
            return false
        // Reaching this line means all 84 property checks found equal values.
        return true
    }
}
