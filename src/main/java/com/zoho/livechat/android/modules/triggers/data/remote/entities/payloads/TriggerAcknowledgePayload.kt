package com.zoho.livechat.android.modules.triggers.data.remote.entities.payloads

import com.google.gson.annotations.SerializedName

/**
 * The body that acknowledges a trigger's response: the visitor's messaging channel and session,
 * and the installation that received it.
 */
data class TriggerAcknowledgePayload(
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("visitor_session_id") val visitorSessionId: String,
    @SerializedName("installation_id") val installationId: String
)
