package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class Channel {
    /**
     * Every field is nullable because Gson leaves absent JSON keys as null, bypassing Kotlin's
     * non-null checks.
     */
    @Keep
    class Widget {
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
