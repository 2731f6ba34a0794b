/*
 * Singleton that hands debug info to a LogDebugInfoUseCase on the application coroutine scope,
 * creating the use case and its repository lazily on first use.
 */
package com.zoho.livechat.android.modules.common.ui

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import com.zoho.livechat.android.modules.common.domain.entities.DebugInfoData
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.LogDebugInfoUseCase
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.launch

object LoggerUtil {
    private val commonRepository: CommonRepository by lazy {
        // The !! throws if the provider has no application instance when this is first read.
        CommonRepository.getInstance(MobilistenInitProvider.getApplicationInstance()!!)
    }

    private val logDebugInfo: LogDebugInfoUseCase by lazy { LogDebugInfoUseCase(commonRepository) }

    fun logDebugInfo(data: DebugInfoData) {
        // Returns at once; logging runs in a launched coroutine, so callers neither wait for nor
        // receive its outcome.
        MobilistenCoroutine.applicationScope.launch { logDebugInfo.logDebugInfo(data) }
    }
}
