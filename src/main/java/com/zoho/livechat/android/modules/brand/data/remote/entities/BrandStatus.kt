/*
 * Gson reads the status reply into these nullable models; syncStatus stores the chat component's
 * departments under "departments" and the call component's under "call_departments" in the
 * channel.
 */
package com.zoho.livechat.android.modules.brand.data.remote.entities

import com.google.gson.annotations.SerializedName

/**
 * The presence that the server answers, one component (chat, call) each with its status and its
 * departments.
 */
data class BrandStatus(
    @SerializedName("chat") val chat: Component?,
    @SerializedName("call") val call: Component?
) {
    /**
     * Chat counts as online only when status is exactly "online"; a null component leaves its
     * stored departments unchanged.
     */
    data class Component(
        @SerializedName("status") val status: String?,
        @SerializedName("departments") val departments: List<Department?>?
    ) {
        data class Department(
            @SerializedName("display_name") val displayName: String?,
            @SerializedName("engaged") val engaged: Boolean?,
            @SerializedName("id") val id: String?,
            @SerializedName("name") val name: String?,
            @SerializedName("online") val online: Boolean?,
            @SerializedName("operators") val operators: List<String>?
        )
    }
}
