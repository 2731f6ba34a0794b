package com.zoho.livechat.android.modules.triggers.data.remote.entities

import com.google.gson.annotations.SerializedName

/**
 * A trigger as the server answers its initiation or acknowledgement: its id, its rule, the id of
 * the response that the server prepared for the visitor, and the visitor's details encrypted by
 * the server, which a conversation started from the trigger sends back.
 */
data class TriggerResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("rule_id") val ruleId: String?,
    @SerializedName("response_id") val responseId: String?,
    @SerializedName("encrypted_object") val encryptedObject: String?
)
