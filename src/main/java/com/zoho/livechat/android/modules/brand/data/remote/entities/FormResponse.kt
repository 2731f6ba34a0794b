package com.zoho.livechat.android.modules.brand.data.remote.entities

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.common.domain.entities.Form

/**
 * The server's pre-chat form for one app status. Its questions stay raw JSON here, read straight
 * into the domain's Form.Message; current_message_id names the question that the visitor's form
 * context is at, null while no context runs.
 */
data class FormResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("type") val type: Form.Type?,
    @SerializedName("title") val title: String?,
    @SerializedName("display_name") val displayName: String?,
    @SerializedName("messages") val messages: JsonArray?,
    @SerializedName("current_message_id") val currentMessageId: String?
)
