package com.zoho.livechat.android.modules.commonpreferences.domain.usecases

import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey

/**
 * Stores the module's preferences; each put returns the use case so puts can be chained.
 */
class SaveDataUseCases(private val commonPreferencesRepository: CommonPreferencesRepository) {

    fun putBoolean(key: PreferenceKey, value: Boolean) = apply { commonPreferencesRepository.putBoolean(key.value, value) }

    fun putString(key: PreferenceKey, value: String?) = apply { commonPreferencesRepository.putString(key.value, value) }
}
