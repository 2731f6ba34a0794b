/*
 * Holds the channel settings that arrive as JSON and are read with Gson. Each @SerializedName
 * fixes the JSON key, so renaming a Kotlin property does not change the wire format. The property
 * name and key may differ, as tlsConfiguration does from "forceTlsVersion". Every field is
 * nullable, so a key missing from the payload reads as null, and callers must handle that for each
 * setting. Nested types model the sub-objects, and Gson builds them while parsing the parent
 * object.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The Keep annotation stops the shrinker from removing or renaming these classes, which Gson
 * reaches only through reflection. As a data class, Channel gets equals, hashCode and copy from
 * all of its constructor fields.
 */
@Keep
data class Channel(
    @SerializedName("isEmailOptional") val isEmailOptional: Boolean?,
    @SerializedName("isPhoneOptional") val isPhoneOptional: Boolean?,
    @SerializedName("allowSvgUpload") val allowSvgUpload: Boolean?,
    @SerializedName("enableOfflineDialog") val enableOfflineDialog: Boolean?,
    @SerializedName("formSign") val formSign: String?,
    @SerializedName("allowvoiceclip") val allowVoiceclip: Boolean?,
    @SerializedName("usermode") val usermode: Int?,
    @SerializedName("criteria") val criteria: Int?,
    @SerializedName("enablestickers") val enableStickers: Boolean?,
    @SerializedName("notificationSettings") val notificationSettings: Map<String, String?>?,
    @SerializedName("isvipjourneyenabled") val isvipjourneyenabled: Boolean?,
    @SerializedName("isphonerequired") val isphonerequired: Int?,
    @SerializedName("voipconfig") val voipconfig: VoipConfig?,
    @SerializedName("multiDepartmentSelector") val multiDepartmentSelector: MultiDepartmentSelector?,
    @SerializedName("notifygoogletranslatorusagestatus") val notifygoogletranslatorusagestatus: NotifyGoogletranslatorUsage?,
    @SerializedName("forceTlsVersion") val tlsConfiguration: TlsConfiguration?,
    @SerializedName("notifycookies") val notifycookies: NotifyCookies?,
    @SerializedName("notifyterms") val notifyterms: NotifyTerms?,
    @SerializedName("is_instant_call_enabled") val isInstantCallEnabled: Boolean?,
    @SerializedName("offline_content") val offlineContent: OfflineContent?,
    @SerializedName("online_content") val onlineContent: OnlineContent?,
    @SerializedName("isgdprenabled") val isgdprenabled: Boolean?,
    @SerializedName("chatprivacyconfig") val chatprivacyconfig: Int?,
    @SerializedName("chatprivacypolicyurl") val chatprivacypolicyurl: String?,
    @SerializedName("trackingprivacyconfig") val trackingprivacyconfig: Int?,
    @SerializedName("trackingprivacypolicyurl") val trackingprivacypolicyurl: String?,
    @SerializedName("trackingconsentexpiryperiod") val trackingconsentexpiryperiod: String?
) {
    // Reads the call settings under "voipconfig". The two values are integers, not booleans, so
    // callers compare them against numeric codes.
    @Keep
    data class VoipConfig(
        @SerializedName("audiocall") val audiocall: Int?,
        @SerializedName("videocall") val videocall: Int?
    )

    // Reads the object under "forceTlsVersion". The flag and the version string are separate, so
    // either can be null while the other is set.
    @Keep
    data class TlsConfiguration(
        @SerializedName("isforcetlsenabled") val isforcetlsenabled: Boolean?,
        @SerializedName("tlsversion") val tlsversion: String?
    )

    // Reads the "criteria" key inside its own object, so it stays separate from the top-level
    // Channel criteria of the same name.
    @Keep
    data class MultiDepartmentSelector(
        @SerializedName("enable") val enable: Boolean?,
        @SerializedName("criteria") val criteria: Int?
    )

    // Reads the cookie banner settings. Its button labels come from a further nested object, not
    // from flat strings.
    @Keep
    data class NotifyCookies(
        @SerializedName("banner_content") val bannerContent: String?,
        @SerializedName("button_text") val buttonText: ButtonText?,
        @SerializedName("code") val code: Int?,
        @SerializedName("link_content") val linkContent: String?,
        @SerializedName("link_url") val linkUrl: String?
    ) {
        /**
         * Reads two button labels under "button_text". If that object is absent, the whole
         * ButtonText reference is null.
         */
        @Keep
        data class ButtonText(
            @SerializedName("text1") val text1: String?,
            @SerializedName("text2") val text2: String?
        )
    }

    // Reads the code and URL for the translator usage notice.
    @Keep
    data class NotifyGoogletranslatorUsage(
        @SerializedName("code") val code: Int?,
        @SerializedName("url") val url: String?
    )

    // Reads the terms banner, with separate positive and negative button texts.
    @Keep
    data class NotifyTerms(
        @SerializedName("banner_content") val bannerContent: String?,
        @SerializedName("code") val code: Int?,
        @SerializedName("negative_button_content") val negativeButtonContent: String?,
        @SerializedName("positive_button_content") val positiveButtonContent: String?,
        @SerializedName("url") val url: String?
    )

    // Has the same three keys as OnlineContent but is a distinct type, so the two payloads cannot
    // be swapped by mistake.
    @Keep
    data class OfflineContent(
        @SerializedName("action") val action: String?,
        @SerializedName("header") val header: String?,
        @SerializedName("sub_header") val subHeader: String?
    )

    // Holds the content that matches the "online_content" key of Channel.
    @Keep
    data class OnlineContent(
        @SerializedName("action") val action: String?,
        @SerializedName("header") val header: String?,
        @SerializedName("sub_header") val subHeader: String?
    )

    // Reading accepts either "audio_call" or "audiocall" for audioCall, and writing uses
    // "audio_call". This value is typed String, unlike the Int audiocall in VoipConfig.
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

}
