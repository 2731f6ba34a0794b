/*
 * Builds the request bodies for the server's conversation calls and sends them through the API
 * service, running each call inside safeApiCall with the shared Gson. Each public method maps its
 * parameters to body keys with the private body helper and then calls the matching service method.
 * The screen name and ids that name a resource go in the path. The join call replaces the
 * response's data with Unit.
 */
package com.zoho.livechat.android.modules.conversations.data.remote

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.safeApiCall
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.conversations.data.remote.services.ConversationsApiService
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType

/**
 * The server's conversation calls; each request body holds the values given, leaving out nulls.
 */
class ConversationsRemoteDataSource {

    /**
     * This is a getter, so the service is created from the shared Retrofit instance on every
     * access rather than held in a field.
     */
    private val conversationsApiService: ConversationsApiService
        get() = DataModule.retrofitInstance.create(ConversationsApiService::class.java)

    /**
     * The conversation type is sent as its lowercase enum name, and any nullable argument left
     * null is absent from the body rather than sent as JSON null.
     */
    suspend fun startConversation(
        screenName: String,
        appId: String,
        visitorWmsId: String,
        question: String,
        acknowledgementKey: String,
        questionId: String,
        departmentId: String?,
        conversationType: ConversationType,
        isLoggerEnabled: Boolean,
        encryptionStatus: Boolean,
        fallbackHTML: Boolean,
        sessionId: String?,
        avuid: String?,
        cvuid: String?,
        visitorName: String?,
        visitorEmail: String?,
        visitorPhone: String?,
        operatorEmail: String?,
        department: String?,
        zldp: String?,
        zldt: String?,
        wmsChatId: String?,
        visitorInfo: JsonObject?,
        respondedMessage: JsonElement?,
        chatWaitingTime: Long?,
        visitorLocation: JsonObject?,
        isCampaignSuggestionsSubscribed: Boolean?,
        encryptedObject: String?,
        triggerParams: JsonElement?,
        customSecretFields: JsonObject?
    ): SalesIQResponse<ConversationResponse> = safeApiCall(DataModule.gson) {
        // The screen name and app id go in the path, and all other values go in the body.
        conversationsApiService.startConversation(screenName, appId, body(
            "visitor_wms_id" to visitorWmsId,
            "question" to question,
            "acknowledgement_key" to acknowledgementKey,
            "question_id" to questionId,
            "department_id" to departmentId,
            "type" to conversationType.name.lowercase(),
            "is_logger_enabled" to isLoggerEnabled,
            "encryption_status" to encryptionStatus,
            "fallback_html" to fallbackHTML,
            "sid" to sessionId,
            "avuid" to avuid,
            "cvuid" to cvuid,
            "name" to visitorName,
            "email" to visitorEmail,
            "phone" to visitorPhone,
            "operator_email" to operatorEmail,
            "department_name" to department,
            "zldp" to zldp,
            "zldt" to zldt,
            "wms_chat_id" to wmsChatId,
            "visitor_info" to visitorInfo,
            "responded_message" to respondedMessage,
            "waiting_time" to chatWaitingTime,
            "location" to visitorLocation,
            "campaign_suggestions_subscribed" to isCampaignSuggestionsSubscribed,
            "encrypted_object" to encryptedObject,
            "trigger_params" to triggerParams,
            "custom_secret_fields" to customSecretFields
        ))
    }

    /**
     * Joins an existing conversation, sending only the session id and the visitor's messaging id
     * in the body.
     */
    suspend fun joinConversation(
        screenName: String,
        conversationId: String?,
        sessionId: String,
        visitorWmsId: String
    ): SalesIQResponse<Unit> = safeApiCall(DataModule.gson) {
        // copy(data = Unit) drops the parsed conversation, so callers get the response's other
        // fields but no conversation.
        conversationsApiService.joinConversation(screenName, conversationId, body("sid" to sessionId, "visitor_wms_id" to visitorWmsId))
    }.copy(data = Unit)

    /**
     * Unlike startConversation, the type is optional here, and a null type leaves "type" out of
     * the body.
     */
    suspend fun leaveAsMissedConversation(
        screenName: String,
        messageId: String,
        visitorWmsId: String,
        visitorName: String?,
        visitorEmail: String?,
        visitorPhone: String?,
        avuid: String?,
        cvuid: String?,
        zldt: String?,
        questionReopenFromRating: String?,
        visitorInfo: JsonObject?,
        questionRating: String?,
        miscData: String?,
        visitorId: String?,
        conversationType: ConversationType?,
        isCampaignSuggestionsSubscribed: Boolean?
    ): SalesIQResponse<ConversationResponse> = safeApiCall(DataModule.gson) {
        // Only the screen name goes in the path, and the body names the message by message_id.
        conversationsApiService.leaveAsMissedConversation(screenName, body(
            "message_id" to messageId,
            "visitor_wms_id" to visitorWmsId,
            "name" to visitorName,
            "email" to visitorEmail,
            "phone" to visitorPhone,
            "avuid" to avuid,
            "cvuid" to cvuid,
            "zldt" to zldt,
            "question_reopen_from_rating" to questionReopenFromRating,
            "visitor_info" to visitorInfo,
            "question_rating" to questionRating,
            "misc_data" to miscData,
            "id" to visitorId,
            "type" to conversationType?.name?.lowercase(),
            "campaign_suggestions_subscribed" to isCampaignSuggestionsSubscribed
        ))
    }

    /** Has the server keep the conversation as missed. */
    suspend fun missConversation(screenName: String, conversationId: String?): SalesIQResponse<ConversationResponse> = safeApiCall(DataModule.gson) {
        // No body is sent, so the path holds every value.
        conversationsApiService.missConversation(screenName, conversationId)
    }

    /**
     * Builds a flat JsonObject from the pairs in the order given; a repeated key keeps its last
     * value.
     */
    private fun body(vararg values: Pair<String, Any?>) = JsonObject().apply {
        values.forEach { (key, value) ->
            when (value) {
                // A null value leaves its key out; a JsonElement is nested as it is; a Boolean or
                // Number keeps its JSON type; anything else is sent as its toString form.
                null -> Unit
                is JsonElement -> add(key, value)
                is Boolean -> addProperty(key, value)
                is Number -> addProperty(key, value)
                else -> addProperty(key, value.toString())
            }
        }
    }
}
