/*
 * Declares the visitor v3 media endpoints as suspending Retrofit calls keyed by screen name.
 */
package com.zoho.livechat.android.modules.calls.data.remote;

import com.zoho.livechat.android.modules.calls.data.model.CheckStatusResponse;
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse;
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse;

import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CallApiService {

    /**
     * Posts a prebuilt request body as it is, so the caller sets its content type and encoding.
     */
    @POST("visitor/v3/{screen_name}/media")
    Object media(
        @Path("screen_name") String screenName,
        @Body RequestBody body,
        Continuation<? super Response<SalesIQRestResponse<MediaResponse>>> continuation
    );

    /**
     * Fetches the status of one media item by id; the reply's data is a CheckStatusResponse
     * carrying a status string.
     */
    @GET("visitor/v3/{screen_name}/media/{media_id}/status")
    Object status(
        @Path("screen_name") String screenName,
        @Path("media_id") String mediaId,
        Continuation<? super Response<SalesIQRestResponse<CheckStatusResponse>>> continuation
    );

}
