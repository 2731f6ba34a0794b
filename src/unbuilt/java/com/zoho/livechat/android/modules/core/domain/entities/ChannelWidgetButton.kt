/*
 * Models a channel's widget settings as Gson-bound data classes: each JSON key maps to a property
 * through @SerializedName, and nested objects become the nested types. Channel holds a
 * WaitingTimeConfig, and Widget holds a Button that holds a CustomSticker with its Offline and
 * Online images. Every property is nullable, so an absent or null key yields null rather than an
 * error, and readers must handle null at each level.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Channel(
    @SerializedName("code")
    private val code: String?,
    @SerializedName("title")
    private val title: String?,
    @SerializedName("appname")
    private val appName: String?,
    @SerializedName("widget_type")
    private val widgetType: String?,
    @SerializedName("enabled")
    private val enabled: Boolean?,
    @SerializedName("offline_content")
    private val offlineContent: OfflineContent?,
    @SerializedName("online_content")
    private val onlineContent: OnlineContent?,
    @SerializedName("color")
    private val color: String?,
    @SerializedName("hide_when_offline")
    private val hideWhenOffline: Boolean?,
    @SerializedName("post_chat_status")
    private val postChatStatus: Widget.PostChatStatus?,
    @SerializedName("float")
    private val float: Widget.Float?,
    @SerializedName("ratings")
    private val ratings: Widget.Ratings?,
    @SerializedName("waiting_time")
    private val waitingTime: WaitingTimeConfig?,
    @SerializedName("restricted_device")
    private val restrictedDevice: Boolean?,
    @SerializedName("modified_time")
    private val modifiedTime: String?,
    @SerializedName("home_banner_enabled")
    private val homeBannerEnabled: Boolean?
) {

    /**
     * Holds one integer per platform under the keys android, emailsignature, ios and website; a
     * payload such as {"android": 5} gives android = 5 and null for the other three.
     */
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

    /**
     * Unlike Channel, its properties are public, so callers can read the parsed button and content
     * values directly.
     */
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
         * hide_when_offline and modified_time also exist on Channel; Gson fills each copy from its
         * own JSON object, so the two can differ.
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
             * Gson fills offline and online from their JSON objects whatever enabled holds, so a
             * null or false enabled does not clear them.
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

                /**
                 * Mirrors Offline field for field, but as a distinct data class an Online value
                 * never equals an Offline one, even with identical fields.
                 */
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
    }
}
