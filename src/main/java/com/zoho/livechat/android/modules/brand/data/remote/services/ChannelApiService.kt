/*
 * Retrofit interface for fetching the channel; syncChannel creates it on each call and saves the
 * answered JSON object, as it is, as the stored channel.
 */
package com.zoho.livechat.android.modules.brand.data.remote.services

import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The brand's channel: its chat settings and departments.
 */
interface ChannelApiService {

    @GET("visitor/v2/{screen_name}/apps/{app_id}/channel")
    suspend fun getChannel(
        @Path("screen_name") screenName: String?,
        @Path("app_id") appId: String?
    ): Response<SalesIQRestResponse<JsonObject>>
}
