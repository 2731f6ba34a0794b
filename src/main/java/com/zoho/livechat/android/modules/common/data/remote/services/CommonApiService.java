/*
 * Declares shared Retrofit calls: downloading a file by absolute URL and posting debug information
 * for a screen name.
 */
package com.zoho.livechat.android.modules.common.data.remote.services;

import com.zoho.livechat.android.modules.common.data.remote.annotations.IgnoreBaseUrlRedirection;
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface CommonApiService {

    @IgnoreBaseUrlRedirection
    @GET
    Object getFile(@Url String url, Continuation<? super Response<ResponseBody>> continuation);

    /**
     * The Unit data type means the reply carries no payload value for the caller.
     */
    @POST("{screen_name}/logdebuginfo.ls")
    Object logDebugInfo(
        @Path("screen_name") String screenName,
        @Body RequestBody body,
        Continuation<? super Response<SalesIQRestResponse<Unit>>> continuation
    );
}
