package com.zoho.livechat.android.modules.brand.data.local.entities

import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.common.domain.entities.Form

/**
 * A synced pre-chat form as stored for its app status, its questions kept as their JSON.
 */
data class FormEntity(
    @SerializedName("id") val id: String?,
    @SerializedName("type") val type: Form.Type?,
    @SerializedName("title") val title: String?,
    @SerializedName("display_name") val displayName: String?,
    @SerializedName("messages") val messages: String?
)
