package com.zoho.livechat.android.modules.commonpreferences.data.repositories

import android.app.Application
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * The module's stored preferences and channel. It keeps no context: the local data source reads
 * the running application's preferences.
 */
class CommonPreferencesRepository(application: Application = MobilistenInitProvider.application()) {
    private val localDataSource = CommonPreferencesLocalDataSource(application)

    /** The stored channel; null when none was synced. */
    fun getChannel(): SalesIQResult<Channel?> = SalesIQResult(localDataSource.channel)

    fun getBoolean(key: PreferenceKey, default: Boolean): SalesIQResult<Boolean> = localDataSource.getBoolean(key.value, default)

    fun getLong(key: PreferenceKey, default: Long): SalesIQResult<Long> = localDataSource.getLong(key.value, default)

    /** The default stands for a value never stored. */
    fun getString(key: PreferenceKey, default: String?): SalesIQResult<String?> =
        SalesIQResult(localDataSource.getString(key.value).data ?: default)

    fun remove(key: PreferenceKey) = localDataSource.remove(key.value)

    companion object {
        val lock = Any()
        var instance: CommonPreferencesRepository? = null

        fun getInstance(application: Application): CommonPreferencesRepository = synchronized(lock) {
            instance ?: CommonPreferencesRepository(application).also { instance = it }
        }
    }
}
