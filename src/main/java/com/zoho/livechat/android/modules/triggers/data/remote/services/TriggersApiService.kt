package com.zoho.livechat.android.modules.triggers.data.remote.services

import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.triggers.data.remote.entities.TriggerResponse
import com.zoho.livechat.android.modules.triggers.data.remote.entities.TriggerRulesResponse
import com.zoho.livechat.android.modules.triggers.data.remote.entities.payloads.TriggerAcknowledgePayload
import com.zoho.livechat.android.modules.triggers.data.remote.entities.payloads.TriggerInitiationPayload
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The server's trigger calls: the brand's trigger rules, a trigger's initiation (by the app, or by
 * the visitor tracking) and the acknowledgement of its response. Where a caller gives no screen
 * name, the path names the one that init stored.
 */
interface TriggersApiService {

    /**
     * The screen name has no default here. The other calls fall back to storedScreenName(), which
     * Kotlin evaluates afresh on each call, so a name that init stores later is used without
     * rebuilding the service.
     */
    @GET("visitor/v2/{screen_name}/apps/{app_id}/triggers")
    suspend fun getTriggerRules(
        @Path("screen_name") screenName: String,
        @Path("app_id") appId: String
    ): Response<SalesIQRestResponse<TriggerRulesResponse>>

    /**
     * The process id is the app's own id for this run of the rule, which the server answers with.
     */
    @POST("visitor/v2/{screen_name}/triggers/{rule_id}/processes/{process_id}")
    suspend fun initiateTrigger(
        @Path("rule_id") ruleId: String,
        @Path("process_id") processId: String,
        @Body payload: TriggerInitiationPayload,
        @Path("screen_name") screenName: String? = storedScreenName()
    ): Response<SalesIQRestResponse<TriggerResponse>>

    /**
     * The visitor tracking knows the visitor, so only the rule and the account are sent.
     */
    @POST("visitor/v2/{screen_name}/apps/{app_id}/triggers/{rule_id}/vts")
    suspend fun initiateVTSTrigger(
        @Path("rule_id") ruleId: String,
        @Path("app_id") accountId: String,
        @Path("screen_name") screenName: String? = storedScreenName()
    ): Response<SalesIQRestResponse<TriggerResponse>>

    /**
     * The PUT acknowledges a response by its id under the rule. The body names the channel,
     * session and installation that got it. The screen name comes last so that callers can leave
     * it out.
     */
    @PUT("visitor/v2/{screen_name}/triggers/{rule_id}/responses/{response_id}")
    suspend fun updateTrigger(
        @Path("rule_id") ruleId: String,
        @Path("response_id") responseId: String,
        @Body payload: TriggerAcknowledgePayload,
        @Path("screen_name") screenName: String? = storedScreenName()
    ): Response<SalesIQRestResponse<TriggerResponse>>
}

/** The screen name that init stored; Retrofit refuses a null one, which fails the call. */
internal fun storedScreenName(): String? =
    DataModule.getSharedPreferences().getString(CommonPreferencesLocalDataSource.SCREEN_NAME, null)
