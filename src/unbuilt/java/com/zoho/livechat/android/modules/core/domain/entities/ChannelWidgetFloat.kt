/*
 * Gson maps channel and widget configuration JSON onto these immutable data classes, with each
 * @SerializedName giving the snake_case key a property reads from. Objects nest by composition, so
 * parsing a Widget also builds its Float, which in turn holds a Gravatar and a CustomSticker with
 * separate online and offline images. Every property is nullable because a key absent from the
 * JSON leaves its field null.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Channel(
    @SerializedName("app_id") val appId: String?,
    @SerializedName("background_logo_image_file_name") val backgroundLogoImageFileName: String? = null,
    @SerializedName("background_logo_image_id") val backgroundLogoImageId: String? = null,
    @SerializedName("color") val color: String?,
    @SerializedName("website_id") val websiteId: Double?,
    @SerializedName("enabled") val enabled: Boolean?,
    @SerializedName("hide_when_offline") val hideWhenOffline: Boolean?,
    @SerializedName("name") val name: String?,
    @SerializedName("modified_time") val modifiedTime: String?,
    @SerializedName("id") val id: String?,
    @SerializedName("pre_chat_forms") val preChatForms: PreChatForms?,
    @SerializedName("settings") val settings: Settings?
) {
    /**
     * Inside Widget, the name Float means the nested Widget.Float class rather than kotlin.Float.
     * As a result, float and rightFloat hold the same object type, both read from JSON objects.
     */
    @Keep
    data class Widget(
        @SerializedName("prompt") val prompt: Prompt?,
        @SerializedName("backdrop") val backdrop: Backdrop?,
        @SerializedName("heading") val heading: Heading?,
        @SerializedName("chat_button") val chatButton: FloatChatButton?,
        @SerializedName("float") val float: Float?,
        @SerializedName("embed") val embed: Embed?,
        @SerializedName("right_float") val rightFloat: Float?
    ) {

        /**
         * Holds the display settings for the floating chat button. The position string is kept
         * exactly as received and is not parsed or checked here.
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
            /**
             * Describes an avatar image by file name, id and url.
             */
            @Keep
            data class Gravatar(
                @SerializedName("enabled") val enabled: Boolean?,
                @SerializedName("file_name") val fileName: String?,
                @SerializedName("id") val id: String?,
                @SerializedName("is_preview") val isPreview: Boolean?,
                @SerializedName("url") val url: String?
            )

            /**
             * The enabled flag and the two image objects are separate fields, so a sticker can
             * carry both images while enabled is false or null.
             */
            @Keep
            data class CustomSticker(
                @SerializedName("enabled") val enabled: Boolean?,
                @SerializedName("offline") val offline: Offline?,
                @SerializedName("online") val online: Online?
            ) {
                /**
                 * Has the same fields as Offline but is a distinct type, so the two cannot be
                 * passed in place of each other.
                 */
                @Keep
                data class Online(
                    @SerializedName("file_name") val fileName: String?,
                    @SerializedName("id") val id: String?,
                    @SerializedName("is_preview") val isPreview: Boolean?,
                    @SerializedName("uploaded") val uploaded: Boolean?,
                    @SerializedName("url") val url: String?
                )

                /**
                 * Holds the image used while offline, with the same field set as Online.
                 */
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
    }
}
