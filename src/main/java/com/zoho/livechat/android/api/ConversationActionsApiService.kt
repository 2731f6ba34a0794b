package com.zoho.livechat.android.api

import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.safeApiCall
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.provider.MobilistenInitProvider
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * What the visitor does to a conversation on the server, by the server's id of it: tells what is
 * being typed, asks for a transfer to an operator, has the transcript mailed, ends it, rates it and
 * reopens it. Each body names the visitor (visitor_wms_id) beside what the action needs.
 */
interface ConversationActionsApiService {
    /**
     * The path takes the screen name, the server's conversation id and the action, e.g.
     * visitor/v2/{screen_name}/conversations/{id}/close.
     */
    @POST("visitor/v2/{screen_name}/conversations/{conversation_id}/{action}")
    suspend fun act(
        @Path("screen_name") screenName: String,
        @Path("conversation_id") conversationId: String,
        @Path("action") action: String,
        @Body body: JsonObject
    ): Response<SalesIQRestResponse<JsonObject>>

    companion object {
        /** Does the [action] ("typing", "transfer", "transcript", "close", "rating", "reopen") on the server. */
        suspend fun act(conversationId: String, action: String, body: JsonObject.() -> Unit): SalesIQResponse<JsonObject> {
            val preferences = CommonPreferencesLocalDataSource(MobilistenInitProvider.application())
            // Without a stored screen name the path can't be built, so the call fails without a
            // request.
            val screenName = preferences.screenName ?: return SalesIQResponse.failure(IllegalStateException("The screen name must be set"))
            val json = JsonObject().apply {
                // Added before the body lambda runs, so a lambda that sets the same key replaces
                // it.
                addProperty("visitor_wms_id", preferences.visitorWmsId)
                body()
            }
            return safeApiCall(DataModule.gson) {
                DataModule.retrofitInstance.create(ConversationActionsApiService::class.java).act(screenName, conversationId, action, json)
            }
        }
    }
}
