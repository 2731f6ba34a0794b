package com.zoho.livechat.android.modules.common.data.repositories

import android.app.Application
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.CommonRemoteDataSource
import com.zoho.livechat.android.modules.common.data.remote.entities.DebugInfo
import com.zoho.livechat.android.modules.common.data.remote.responses.toSalesIQResult
import com.zoho.livechat.android.modules.common.domain.entities.DebugInfoData
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import java.util.UUID

/**
 * What the module's features share: the id of this installation of the app, and the server's
 * debug log.
 */
class CommonRepository(val application: Application) {
    private val commonRemoteDataSource by lazy { CommonRemoteDataSource() }

    /** Sends what a flow logged to the server's debug log, which is the account's: fails while no screen name is stored. */
    suspend fun logDebugInfo(debugInfoData: DebugInfoData): SalesIQResult<Unit> {
        val screenName = CommonPreferencesLocalDataSource.getInstance().screenName
            ?: return SalesIQResult.failure(SalesIQResult.Error("The screen name is not set", null))
        val info = DebugInfo.FlowInfo(debugInfoData.getMessage(), debugInfoData.info, debugInfoData.stackTrace)
        return commonRemoteDataSource.logDebugInfo(screenName, info).toSalesIQResult()
    }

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
