package com.zoho.livechat.android.modules.calls.domain.usecases

import com.zoho.livechat.android.modules.calls.data.repositories.CallsRepository
import com.zoho.livechat.android.modules.calls.domain.entities.CallStatus
import com.zoho.livechat.android.modules.common.result.SalesIQResult

/** The status of the call [mediaId] as the server holds it. */
class CheckCallStatusUseCase(private val callsRepository: CallsRepository) {
    suspend operator fun invoke(mediaId: String): SalesIQResult<CallStatus?> = callsRepository.checkStatus(mediaId)
}
