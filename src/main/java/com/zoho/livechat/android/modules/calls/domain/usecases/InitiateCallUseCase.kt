package com.zoho.livechat.android.modules.calls.domain.usecases

import com.zoho.livechat.android.modules.calls.data.repositories.CallsRepository
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * The visitor calls from a chat: the server is asked for a call in the conversation [secretKey]
 * (the conversation's id), which waits for the chat's operator [attenderName] (or the operators of
 * its department).
 */
class InitiateCallUseCase(private val callsRepository: CallsRepository) {
    suspend operator fun invoke(secretKey: String, attenderName: String?): SalesIQResult<Unit> {
        LiveChatUtil.log("Calling ${attenderName ?: "the department"} in the conversation $secretKey")
        return callsRepository.initiateCall(secretKey, INITIATED_BY_VISITOR)
    }

    private companion object {
        const val INITIATED_BY_VISITOR = "visitor"
    }
}
