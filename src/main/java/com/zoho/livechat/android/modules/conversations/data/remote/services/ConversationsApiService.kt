/*
 * Declares the Retrofit endpoints for conversations, all POSTs under visitor/v2 and the screen
 * name. Each returns the raw Retrofit Response wrapping the server's SalesIQRestResponse, which
 * ConversationsRemoteDataSource passes to safeApiCall.
 */
package com.zoho.livechat.android.modules.conversations.data.remote.services

import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The server's conversation calls: start one with the visitor's question, join it, leave it as
 * missed, mark it missed (a call that an operator turned down).
 */
interface ConversationsApiService {

    /**
     * Both path values are required, and the body carries the question and the visitor's details.
     */
    @POST("visitor/v2/{screen_name}/apps/{app_id}/conversations")
    suspend fun startConversation(
        @Path("screen_name") screenName: String,
        @Path("app_id") appId: String,
        @Body body: JsonObject
    ): Response<SalesIQRestResponse<ConversationResponse>>

    /**
     * The conversation id fills the path segment, and the body carries the session and visitor
     * ids.
     */
    @POST("visitor/v2/{screen_name}/conversations/{conversation_id}/join")
    suspend fun joinConversation(
        @Path("screen_name") screenName: String,
        @Path("conversation_id") conversationId: String?,
        @Body body: JsonObject
    ): Response<SalesIQRestResponse<ConversationResponse>>

    /**
     * This path has no conversation id, and the body names the message instead.
     */
    @POST("visitor/v2/{screen_name}/conversations/leave_message")
    suspend fun leaveAsMissedConversation(
        @Path("screen_name") screenName: String,
        @Body body: JsonObject
    ): Response<SalesIQRestResponse<ConversationResponse>>

    /**
     * Takes no body, only the two path values.
     */
    @POST("visitor/v2/{screen_name}/conversations/{conversation_id}/miss")
    suspend fun missConversation(
        @Path("screen_name") screenName: String,
        @Path("conversation_id") conversationId: String?
    ): Response<SalesIQRestResponse<ConversationResponse>>
}
