package com.zoho.livechat.android.modules.messages.domain.entities

import com.google.gson.annotations.SerializedName

/**
 * What a file that the visitor sends is: a shared file, a recorded voice note or the app's logs.
 */
enum class UploadFileType {
    /**
     * These names are what stored Extras JSON holds. Gson reads a name that it doesn't know as a
     * null type.
     */
    @SerializedName("attachment")
    Attachment,

    @SerializedName("voice_note")
    VoiceNote,

    @SerializedName("app_logs")
    AppLogs
}
