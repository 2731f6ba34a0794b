package com.zoho.livechat.android.modules.commonpreferences.domain.usecases

import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import com.zoho.livechat.android.modules.common.domain.entities.DebugInfoData

/**
 * Reports what went wrong in one of the module's flows to the server's debug log.
 */
class LogDebugInfoUseCase(private val commonRepository: CommonRepository) {
    /**
     * Suspends until the repository returns, and gives back the repository's result as it is.
     */
    suspend operator fun invoke(debugInfoData: DebugInfoData) = commonRepository.logDebugInfo(debugInfoData)
}
