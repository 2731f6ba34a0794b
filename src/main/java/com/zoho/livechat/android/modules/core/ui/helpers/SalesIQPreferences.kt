/*
 * Gives one shared entry point to stored preferences. Reads call a lazily created
 * CommonPreferencesRepository directly, except contains, which goes through a lazily built
 * GetDataFromSharedPreferencesUseCases. Every put goes through SaveDataUseCases. Both lazies and
 * the save use case work over the same repository instance.
 */
package com.zoho.livechat.android.modules.core.ui.helpers

import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.GetDataFromSharedPreferencesUseCases
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.SaveDataUseCases
import com.zoho.livechat.android.utils.extensions.orFalse

internal object SalesIQPreferences {

    val commonPreferencesRepository by lazy {
        CommonPreferencesRepository()
    }

    val dataUseCase by lazy {
        GetDataFromSharedPreferencesUseCases(commonPreferencesRepository)
    }

    /**
     * Not lazy: each access builds a new SaveDataUseCases over the shared repository, so separate
     * put calls never share one use case instance.
     */
    val saveDataUseCase: SaveDataUseCases
        get() = SaveDataUseCases(commonPreferencesRepository)

    fun contains(key: PreferenceKey): Boolean {
        return dataUseCase.contains(key).data.orFalse()
    }

    fun getBoolean(key: PreferenceKey, default: Boolean): Boolean {
        // When the repository's data is null, the caller's default is returned, so this never
        // returns null.
        return commonPreferencesRepository.getBoolean(key, default).data ?: default
    }

    // Returns -1 when no value is stored
    fun getLong(key: PreferenceKey): Long {
        return commonPreferencesRepository.getLong(key, -1).data ?: -1L
    }

    fun getString(key: PreferenceKey): String? {
        // Passes null as the default, so an absent key comes back as null.
        return getString(key, null)
    }

    fun getString(key: PreferenceKey, default: String?): String? {
        return commonPreferencesRepository.getString(key, default).data
    }

    fun putBoolean(key: PreferenceKey, value: Boolean): SaveDataUseCases =
        saveDataUseCase.putBoolean(key, value)

    fun putString(key: PreferenceKey, value: String?): SaveDataUseCases =
        saveDataUseCase.putString(key, value)

    /** A copy of the stored set, which the caller may change and put again; null when none is stored. */
    fun getStringSet(key: PreferenceKey): Set<String>? = commonPreferencesRepository.getStringSet(key).data

    /**
     * Unlike the other puts, this stores through the use case's add method.
     */
    fun putStringSet(key: PreferenceKey, value: Set<String>?): SaveDataUseCases =
        saveDataUseCase.add(key, value)

    fun remove(key: PreferenceKey) {
        commonPreferencesRepository.remove(key)
    }
}
