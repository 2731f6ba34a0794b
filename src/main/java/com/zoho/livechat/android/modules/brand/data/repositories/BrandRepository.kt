package com.zoho.livechat.android.modules.brand.data.repositories

import android.app.Application
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.brand.data.remote.entities.BrandStatus
import com.zoho.livechat.android.modules.brand.data.remote.services.BrandApiService
import com.zoho.livechat.android.modules.brand.data.repositories.mappers.toChannelDepartments
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.safeApiCall
import com.zoho.livechat.android.modules.common.data.remote.responses.toSalesIQResult
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource

/**
 * The brand's presence: fetched from the server and kept in the stored channel.
 */
class BrandRepository(private val application: Application) {
    private val brandApiService by lazy { DataModule.retrofitInstance.create(BrandApiService::class.java) }

    /**
     * Stores each fetched component's departments in the channel. The data is whether the chat's
     * presence came back, and whether chat is online.
     */
    suspend fun syncStatus(components: List<BrandComponent>): SalesIQResult<Pair<Boolean, Boolean>> {
        val preferences = CommonPreferencesLocalDataSource(application)
        val response = safeApiCall(DataModule.gson) {
            brandApiService.getStatus(preferences.screenName, preferences.appId, components.joinToString(",") { it.name.lowercase() })
        }
        return response.copy(data = response.data?.let { status ->
            val channel = preferences.channelJson?.let { DataModule.gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
            status.chat?.let { channel.add("departments", it.toChannelDepartmentsJson()) }
            status.call?.let { channel.add("call_departments", it.toChannelDepartmentsJson()) }
            preferences.saveChannel(channel.toString())
            Pair(status.chat != null, status.chat?.status == "online")
        }).toSalesIQResult()
    }

    private fun BrandStatus.Component.toChannelDepartmentsJson() =
        DataModule.gson.toJsonTree(departments.orEmpty().toChannelDepartments())

    companion object {
        val lock = Any()
        var instance: BrandRepository? = null

        fun getInstance(application: Application): BrandRepository = synchronized(lock) {
            instance ?: BrandRepository(application).also { instance = it }
        }
    }
}
