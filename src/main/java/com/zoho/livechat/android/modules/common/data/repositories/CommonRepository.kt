package com.zoho.livechat.android.modules.common.data.repositories

import android.app.Application
import com.zoho.livechat.android.modules.common.DataModule
import java.util.UUID

/**
 * What the module's features share: for now the id of this installation of the app.
 */
class CommonRepository(val application: Application) {

    /**
     * Created on first use and kept in the preferences, so it stays the same for the installation.
     */
    fun getInstallationId(): String = synchronized(lock) {
        val preferences = DataModule.getSharedPreferences()
        preferences.getString(INSTALLATION_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(INSTALLATION_ID, it).apply() }
    }

    companion object {
        private const val INSTALLATION_ID = "installation_id"

        val lock = Any()
        var instance: CommonRepository? = null

        fun getInstance(application: Application): CommonRepository = synchronized(lock) {
            instance ?: CommonRepository(application).also { instance = it }
        }
    }
}
