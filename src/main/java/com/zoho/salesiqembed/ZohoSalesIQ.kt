package com.zoho.salesiqembed

import android.app.Application
import com.zoho.commons.ChatComponent
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.listeners.DepartmentListener
import com.zoho.livechat.android.listeners.RegisterListener
import com.zoho.livechat.android.listeners.UnRegisterListener
import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.brand.domain.usecases.SyncBrandStatusUseCase
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.core.domain.mappers.toSIQDepartmentModelEntity
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The chat SDK's facade, what the app calls.
 */
object ZohoSalesIQ {
    const val INVALID_VISITOR_ID = 600

    /**
     * Starts the SDK with the account's screen name and app id, and the server's base URL.
     */
    fun init(application: Application, screenName: String?, appId: String?, baseUrl: String?) {
        DataModule.getSharedPreferences().edit()
            .putString(CommonPreferencesLocalDataSource.SCREEN_NAME, screenName)
            .putString(CommonPreferencesLocalDataSource.APP_ID, appId)
            .putString(DataModule.BASE_URL, baseUrl)
            .apply()
        ZohoLiveChat.setApplicationManager(SalesIQApplicationManager(application))
    }

    /**
     * Registers the visitor under the app's own id; an empty id is refused.
     */
    fun registerVisitor(uniqueId: String?, listener: RegisterListener?) {
        if (uniqueId.isNullOrBlank()) {
            listener?.onFailure(INVALID_VISITOR_ID, "Invalid visitor id")
            return
        }
        DataModule.getSharedPreferences().edit().putString(CommonPreferencesLocalDataSource.CVUID, uniqueId).apply()
        listener?.onSuccess()
    }

    fun unregisterVisitor(listener: UnRegisterListener?) {
        DataModule.getSharedPreferences().edit().remove(CommonPreferencesLocalDataSource.CVUID).apply()
        listener?.onSuccess()
    }

    object Chat {
        /**
         * Syncs the chat's presence, then answers the channel's chat departments on the main
         * thread.
         */
        fun getDepartments(listener: DepartmentListener) {
            MobilistenCoroutine.applicationScope.launch {
                val application = ZohoLiveChat.getApplicationManager().application
                val result = SyncBrandStatusUseCase(BrandRepository.getInstance(application))(arrayOf(BrandComponent.Chat))
                val departments = CommonPreferencesLocalDataSource(application).channel?.chatDepartments.orEmpty()
                withContext(Dispatchers.Main) {
                    val error = result.error
                    when {
                        error == null -> listener.onSuccess(departments.toSIQDepartmentModelEntity())
                        error is SalesIQResult.Error -> listener.onFailure(error.code ?: -1, error.message)
                        else -> listener.onFailure(-1, error.message)
                    }
                }
            }
        }

        fun setVisibility(component: ChatComponent, visible: Boolean) {
            DataModule.getSharedPreferences().edit().putBoolean("visibility_${component.name}", visible).apply()
        }
    }
}
