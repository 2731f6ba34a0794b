package com.zoho.livechat.android.messaging.wms.common

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The messaging connection's calls: connecting gives the visitor's messaging id and session;
 * polling the session's events brings the server's pushes.
 */
interface WmsApiService {

    /**
     * Connecting yields the visitor_wms_id and sid that events takes. In events, Retrofit leaves a
     * null reconnect out of the query, so only a resuming poll sends it.
     */
    @POST("visitor/v2/{screen_name}/apps/{app_id}/wms")
    suspend fun connect(
        @Path("screen_name") screenName: String,
        @Path("app_id") appId: String,
        @Body body: JsonObject
    ): Response<SalesIQRestResponse<JsonObject>>

    /**
     * The session's pushes that came after the one numbered [after] (each push is {"seq", "mtype",
     * "msg"}): answered at once when some are waiting, else when one comes or a few seconds pass,
     * with none. The first poll of a session brings its session data (mtype 0); a poll with
     * [reconnect] resumes the session after a lost poll (mtype -3). An unknown session is an error.
     */
    @GET("visitor/v2/{screen_name}/wms/{visitor_wms_id}/events")
    suspend fun events(
        @Path("screen_name") screenName: String,
        @Path("visitor_wms_id") visitorWmsId: String,
        @Query("sid") sid: String,
        @Query("after") after: Long,
        @Query("reconnect") reconnect: Boolean?
    ): Response<SalesIQRestResponse<JsonArray>>
}
