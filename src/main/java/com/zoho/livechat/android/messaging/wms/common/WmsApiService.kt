package com.zoho.livechat.android.messaging.wms.common

import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The messaging connection's calls: connecting gives the visitor's messaging id and session.
 */
interface WmsApiService {

    @POST("visitor/v2/{screen_name}/apps/{app_id}/wms")
    suspend fun connect(
        @Path("screen_name") screenName: String,
        @Path("app_id") appId: String,
        @Body body: JsonObject
    ): Response<SalesIQRestResponse<JsonObject>>
}
