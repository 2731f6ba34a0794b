package com.zoho.livechat.android.modules.commonpreferences.domain.usecases

import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey

/**
 * Stores the module's preferences: the puts are kept, each returning the use case so puts can be
 * chained, and [apply] stores them together.
 */
class SaveDataUseCases(private val commonPreferencesRepository: CommonPreferencesRepository) {
    /**
     * Insertion order is kept, and a later put for the same key replaces the earlier value.
     */
    private val values = LinkedHashMap<String, Any?>()

    fun putBoolean(key: PreferenceKey, value: Boolean): SaveDataUseCases = put(key, value)

    fun putString(key: PreferenceKey, value: String?): SaveDataUseCases = put(key, value)

    fun add(key: PreferenceKey, value: Set<String>?): SaveDataUseCases = put(key, value)

    /** Stores the puts: with [commit] before returning, else in the background (read back at once either way). */
    fun apply(commit: Boolean) = commonPreferencesRepository.save(values, commit)

    private fun put(key: PreferenceKey, value: Any?): SaveDataUseCases {
        // A null is kept, and apply then removes the key. The puts stay after apply, so a second
        // apply stores them again.
        values[key.value] = value
        return this
    }
}
