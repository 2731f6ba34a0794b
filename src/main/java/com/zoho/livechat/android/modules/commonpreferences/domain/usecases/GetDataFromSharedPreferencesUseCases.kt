/*
 * Wraps the repository's preference reads; getBoolean checks for the key first and reads only a
 * stored key, so a missing key gives null rather than the false default passed to the read.
 */
package com.zoho.livechat.android.modules.commonpreferences.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey

/**
 * Reads the module's stored preferences; a value never stored reads as null.
 */
class GetDataFromSharedPreferencesUseCases(private val commonPreferencesRepository: CommonPreferencesRepository) {

    fun contains(key: PreferenceKey): SalesIQResult<Boolean> = commonPreferencesRepository.contains(key)

    /**
     * A failed contains check also gives null data, the same as a missing key.
     */
    fun getBoolean(key: PreferenceKey): SalesIQResult<Boolean?> =
        if (commonPreferencesRepository.contains(key).data == true) commonPreferencesRepository.getBoolean(key, false) else SalesIQResult(null)
}
