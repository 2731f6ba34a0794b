package com.zoho.livechat.android.modules.core.domain.entities

import com.google.gson.annotations.SerializedName

/**
 * Gson-mapped channel data; every JSON key matches its property name.
 */
class Channel {
    /**
     * Everything after name is nullable because the payload may omit it; consumers must supply
     * defaults.
     */
    data class Department(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("isEngaged")
        val isEngaged: Boolean?,
        @SerializedName("queueSize")
        val queueSize: Long?,
        @SerializedName("currentQueueSize")
        val currentQueueSize: Long?,
        @SerializedName("displayName")
        val displayName: String?,
        @SerializedName("isOnline")
        val isOnline: Boolean?,
        @SerializedName("visitorChatIdleWindow")
        val visitorChatIdleWindow: Int?
    )

    /**
     * Empty companion lets extension functions attach to Channel itself.
     */
    companion object
}
