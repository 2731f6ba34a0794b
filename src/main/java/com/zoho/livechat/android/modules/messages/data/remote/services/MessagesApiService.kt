package com.zoho.livechat.android.modules.messages.data.remote.services

import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.messages.data.remote.requests.ContextMessageRequest
import com.zoho.livechat.android.modules.messages.data.remote.requests.MessageRequest
import com.zoho.livechat.android.modules.messages.data.remote.responses.ContextMessageResponse
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The server's calls on a conversation's messages, the conversation named by its id (or, for a
 * proactive chat, by its chat id): send one (or send it again, kept once), upload a file with
 * its message, fetch them, edit or delete the visitor's own, and mark the operators' read.
 */
interface MessagesApiService {

    /**
     * The answer is the message as the server keeps it. Its id and time then replace those that
     * this device gave the message when storing it as sending.
     */
    @POST("visitor/v2/{screen_name}/conversations/{conversation_id}/messages")
    suspend fun sendMessage(
        @Path("screen_name") screenName: String,
        @Path("conversation_id") conversationId: String,
        @Body body: MessageRequest
    ): Response<SalesIQRestResponse<MessageResponse>>

    /**
     * Takes the same body as sendMessage, with retry set, for a message that may have reached the
     * server already.
     */
    @POST("visitor/v2/{screen_name}/conversations/{conversation_id}/messages/retry")
    suspend fun retryMessage(
        @Path("screen_name") screenName: String,
        @Path("conversation_id") conversationId: String,
        @Body body: MessageRequest
    ): Response<SalesIQRestResponse<MessageResponse>>

    /** [data] is the message's [MessageRequest] as JSON. */
    @Multipart
    @POST("visitor/v2/{screen_name}/conversations/{conversation_id}/messages/upload")
    suspend fun uploadFile(
        @Path("screen_name") screenName: String,
        @Path("conversation_id") conversationId: String,
        @Part("data") data: RequestBody,
        @Part file: MultipartBody.Part
    ): Response<SalesIQRestResponse<MessageResponse>>

    /**
     * The messages sent after [fromTime] and before [toTime], or changed (sent, edited or
     * deleted) since [modifiedSince], oldest first; with [limit], the newest that many of them.
     */
    @GET("visitor/v2/{screen_name}/conversations/{conversation_id}/messages")
    suspend fun getMessages(
        @Path("screen_name") screenName: String,
        @Path("conversation_id") conversationId: String,
        @Query("from_time") fromTime: Long?,
        @Query("to_time") toTime: Long?,
        @Query("modified_since") modifiedSince: Long?,
        @Query("limit") limit: Int?
    ): Response<SalesIQRestResponse<List<MessageResponse>>>

    /**
     * The path's message_id is the server's id of the message (its uniqueID here), not the
     * client_message_id that the app gave it. The body carries the new text.
     */
    @PUT("visitor/v2/{screen_name}/conversations/{conversation_id}/messages/{message_id}")
    suspend fun editMessage(
        @Path("screen_name") screenName: String,
        @Path("conversation_id") conversationId: String,
        @Path("message_id") messageId: String,
        @Body body: MessageRequest
    ): Response<SalesIQRestResponse<MessageResponse>>

    /**
     * A DELETE carries no body here, so the visitor's messaging id goes in the query instead. The
     * answer is the message as deleted, which has no text.
     */
    @DELETE("visitor/v2/{screen_name}/conversations/{conversation_id}/messages/{message_id}")
    suspend fun deleteMessage(
        @Path("screen_name") screenName: String,
        @Path("conversation_id") conversationId: String,
        @Path("message_id") messageId: String,
        @Query("visitor_wms_id") visitorWmsId: String?
    ): Response<SalesIQRestResponse<MessageResponse>>

    /** Answers the current question of the visitor's pre-chat form context, before a conversation exists. */
    @POST("visitor/v2/{screen_name}/apps/{app_id}/forms/prechat/context/messages")
    suspend fun sendContextMessage(
        @Path("screen_name") screenName: String,
        @Path("app_id") appId: String,
        @Body body: ContextMessageRequest
    ): Response<SalesIQRestResponse<ContextMessageResponse>>

    /** Marks the operators' messages up to this one read. */
    @POST("visitor/v2/{screen_name}/conversations/{conversation_id}/messages/{message_id}/read")
    suspend fun readMessage(
        @Path("screen_name") screenName: String,
        @Path("conversation_id") conversationId: String,
        @Path("message_id") messageId: String,
        @Body body: MessageRequest
    ): Response<SalesIQRestResponse<JsonObject>>
}
