package com.zoho.livechat.android.comm

import com.google.gson.JsonObject
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.messaging.wms.common.WmsApiService
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * The visitor's messaging connection to the server: connecting stores the visitor's messaging id
 * and session id, which the conversation calls send.
 */
object LiveChatAdapter {
    enum class Status { CONNECTED, DISCONNECTED }

    @Volatile
    var status: Status? = null

    private var connection: Deferred<Boolean>? = null

    fun isWmsConnectionLive() = status == Status.CONNECTED

    /** The connection being opened, or a new one unless it is live. */
    @Synchronized
    fun connect(): Deferred<Boolean> = connection?.takeIf { it.isActive || isWmsConnectionLive() }
        ?: MobilistenCoroutine.applicationScope.async { open() }.also { connection = it }

    private suspend fun open(): Boolean {
        val preferences = CommonPreferencesLocalDataSource(MobilistenInitProvider.application())
        val connected = runCatching {
            val body = JsonObject().apply { addProperty("cvuid", preferences.cvuid) }
            val data = DataModule.retrofitInstance.create(WmsApiService::class.java)
                .connect(preferences.screenName, preferences.appId, body).body()!!.data!!
            DataModule.getSharedPreferences().edit()
                .putString(CommonPreferencesLocalDataSource.VISITOR_WMS_ID, data["visitor_wms_id"].asString)
                .putString("sid", data["sid"].asString)
                .apply()
            LDChatConfig.serverTimeOffset = data["server_time"].asLong - System.currentTimeMillis()
        }.onFailure { LiveChatUtil.log(it) }.isSuccess
        status = if (connected) Status.CONNECTED else Status.DISCONNECTED
        return connected
    }
}
