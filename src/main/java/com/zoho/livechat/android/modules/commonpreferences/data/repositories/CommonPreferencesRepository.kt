package com.zoho.livechat.android.modules.commonpreferences.data.repositories

import android.app.Application
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.data.inmemory.CommonPreferencesInMemoryDataSource
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.conversations.domain.entities.SalesIQConversationAttributes
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * The module's stored preferences and channel. It keeps no context: the local data source reads
 * the running application's preferences.
 */
class CommonPreferencesRepository(application: Application = MobilistenInitProvider.application()) {
    /**
     * Each repository makes its own data source, and all of them read the same DataModule
     * preferences.
     */
    private val localDataSource = CommonPreferencesLocalDataSource(application)

    /** The stored channel; null when none was synced. */
    fun getChannel(): SalesIQResult<Channel?> = SalesIQResult(localDataSource.channel)

    fun getBoolean(key: PreferenceKey, default: Boolean): SalesIQResult<Boolean> = localDataSource.getBoolean(key.value, default)

    fun getLong(key: PreferenceKey, default: Long): SalesIQResult<Long> = localDataSource.getLong(key.value, default)

    /** The default stands for a value never stored. */
    fun getString(key: PreferenceKey, default: String?): SalesIQResult<String?> =
        SalesIQResult(localDataSource.getString(key.value).data ?: default)

    fun remove(key: PreferenceKey) = localDataSource.remove(key.value)

    fun contains(key: PreferenceKey): SalesIQResult<Boolean> = localDataSource.contains(key.value)

    /**
     * These take raw keys, so callers can store keys built at run time, not only PreferenceKey
     * values.
     */
    fun putBoolean(key: String, value: Boolean) = localDataSource.putBoolean(key, value)

    /**
     * In SharedPreferences, a null value removes the key.
     */
    fun putString(key: String, value: String?) = localDataSource.putString(key, value)

    /** A copy of the stored set; null data when none is stored. */
    fun getStringSet(key: PreferenceKey): SalesIQResult<Set<String>?> = CommonPreferencesLocalDataSource.getStringSet(key)

    /** Stores the values by key (null removes one) in one edit; with commit before returning. */
    fun save(values: Map<String, Any?>, commit: Boolean) = localDataSource.save(values, commit)

    /** The attributes that the app set for the conversation being started under the key. */
    fun setAttribute(key: String, attributes: SalesIQConversationAttributes) {
        // Kept in memory only, so the attributes are gone once the process ends.
        CommonPreferencesInMemoryDataSource.instance.conversationAttributesList[key] = attributes
    }

    fun getAttributes(key: String): SalesIQResult<SalesIQConversationAttributes?> =
        SalesIQResult(CommonPreferencesInMemoryDataSource.instance.conversationAttributesList[key])

    companion object {
        // Creation is guarded so that concurrent callers get one instance. The application from
        // the first call is the one kept.
        val lock = Any()
        var instance: CommonPreferencesRepository? = null

        fun getInstance(application: Application): CommonPreferencesRepository = synchronized(lock) {
            instance ?: CommonPreferencesRepository(application).also { instance = it }
        }
    }
}
