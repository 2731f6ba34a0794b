/*
 * Starts an audio/video call for the chat's visitor through ZSIQAVCallHelper and, only if that
 * succeeds, records it with initiateCallUseCase; a no-internet failure shows the helper's
 * no-internet fragment instead.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.content.Context

import com.velrolin.app.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.calls.domain.ZSIQAVCallHelper
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError

internal suspend fun ChatViewModel.startCall(chat: SalesIQChat, context: Context) {
    // A chat with no visitor id does nothing at all.
    chat.visitorid?.let { visitorId ->
        val avResult = ZSIQAVCallHelper.initiateCallWithSalesIQRtcpSDK(context, chat, false)
        if (avResult.isSuccess) {
            val attenderName = chat.attenderName
            initiateCallUseCase(visitorId, attenderName)
        }
        // Other failures are ignored here.
        if (!avResult.isSuccess && avResult.error!! == SalesIQError.NoInternet) {
            ZSIQAVCallHelper.showNoInternetFragment(application.getString(R.string.livechat_common_nointernet))
        }
    }
}
