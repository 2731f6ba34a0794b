package com.zoho.livechat.android.modules.triggers.data.remote.entities.payloads

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The body of a trigger's initiation: the account, the visitor's messaging channel and session,
 * the installation, the rule's event, the visitor's earlier response id for the action (empty when
 * none), the visitor's phone and email (empty when unknown) and the session's tracked actions.
 */
data class TriggerInitiationPayload(
    @SerializedName("account_id") val accountId: String,
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("visitor_id") val visitorId: String,
    @SerializedName("installation_id") val installationId: String,
    @SerializedName("event_id") val eventId: String,
    @SerializedName("visitor_session_id") val visitorSessionId: String,
    @SerializedName("response_id") val responseId: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("email") val email: String,
    @SerializedName("session_info") val sessionInfo: JsonObject
)
