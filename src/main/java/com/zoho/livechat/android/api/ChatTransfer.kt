package com.zoho.livechat.android.api

import com.google.gson.JsonObject
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.launch
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Tells the operator what the visitor is typing in the chat [chatId] (the server's conversation
 * [conversationId]), in the messaging session [sid], before it is sent.
 */
class ChatTransfer(
    private val conversationId: String?,
    private val message: String?,
    private val sid: String?,
    private val chatId: String?
) {

    fun start() {
        val conversationId = conversationId ?: return
        MobilistenCoroutine.applicationScope.launch {
            runCatching {
                val preferences = CommonPreferencesLocalDataSource(MobilistenInitProvider.application())
                val body = JsonObject().apply {
                    addProperty("visitor_wms_id", preferences.visitorWmsId)
                    addProperty("sid", sid)
                    addProperty("chat_id", chatId)
                    addProperty("text", message)
                }
                DataModule.retrofitInstance.create(TypingApiService::class.java).sendTyping(preferences.screenName, conversationId, body)
            }.onFailure { LiveChatUtil.log(it) }
        }
    }

    interface TypingApiService {
        @POST("visitor/v2/{screen_name}/conversations/{conversation_id}/typing")
        suspend fun sendTyping(
            @Path("screen_name") screenName: String,
            @Path("conversation_id") conversationId: String,
            @Body body: JsonObject
        ): Response<SalesIQRestResponse<JsonObject>>
    }
}
