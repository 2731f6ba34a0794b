/*
 * Declares Retrofit endpoints for a brand's presence status and its pre-chat forms, both under the
 * visitor v2 path keyed by screen name and app id. The Continuation parameter makes each one a
 * suspending call whose result is the full HTTP Response wrapping a SalesIQRestResponse.
 */
package com.zoho.livechat.android.modules.brand.data.remote.services;

import com.zoho.livechat.android.modules.brand.data.remote.entities.BrandStatus;
import com.zoho.livechat.android.modules.brand.data.remote.entities.FormResponse;
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BrandApiService {

    @GET("visitor/v2/{screen_name}/apps/{app_id}/presence")
    Object getStatus(
        @Path("screen_name") String screenName,
        @Path("app_id") String appId,
        @Query("components") String fields,
        Continuation<? super Response<SalesIQRestResponse<BrandStatus>>> continuation
    );

    /**
     * Retrofit leaves out query parameters whose value is null, so the nullable boxed and String
     * arguments can be omitted, while clear_context is always sent.
     */
    @GET("visitor/v2/{screen_name}/apps/{app_id}/forms/prechat")
    Object getForms(
        @Path("screen_name") String screenName,
        @Path("app_id") String appId,
        @Query("avuid") String avuId,
        @Query("clear_context") boolean clearContext,
        @Query("app_status") String appStatus,
        @Query("visitor_question") String visitorQuestion,
        @Query("fetchallfields") Boolean fetchAllFields,
        @Query("version") Integer version,
        @Query("visibility") String visibility,
        @Query("last_sync_time") Long lastSyncTime,
        Continuation<? super Response<SalesIQRestResponse<FormResponse>>> continuation
    );
}
