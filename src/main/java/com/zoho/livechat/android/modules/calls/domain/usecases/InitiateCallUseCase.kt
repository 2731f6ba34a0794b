package com.zoho.livechat.android.modules.calls.domain.usecases

import android.content.Context
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.calls.data.repositories.CallsRepository
import com.zoho.livechat.android.modules.common.result.SalesIQResult

/**
 * The visitor calls from a chat: the server is asked for a call in the chat's conversation, which
 * waits for its operators. Fails while the server has not created the conversation, and while the
 * device that [context] runs on is offline.
 */
class InitiateCallUseCase(private val callsRepository: CallsRepository) {
    suspend operator fun invoke(context: Context, chat: SalesIQChat): SalesIQResult<Unit> {
        val conversationId = chat.visitorid
            ?: return SalesIQResult(SalesIQResult.Error("The conversation of chat ${chat.chid} is not created yet", null))
        if (!DeviceConfig.isConnectedToInternet(context)) {
            return SalesIQResult(SalesIQResult.Error("No internet connection", null))
        }
        return callsRepository.initiateCall(conversationId, INITIATED_BY_VISITOR)
    }

    private companion object {
        const val INITIATED_BY_VISITOR = "visitor"
    }
}
