package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError.Module
import com.zoho.livechat.android.modules.common.ui.entities.getErrorData
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.MobilistenUtil
import java.util.concurrent.CancellationException

/**
 * Retry sending the failed message and execute the callback
 *
 * @param message The failed message which should be resent.
 * @param fileUploadSizeLimitExceeded Callback invoked with the result data on success, or with false on failure.
 */
suspend fun ChatViewModel.retrySendingMessageAndNotify(message: Message, fileUploadSizeLimitExceeded: ((Boolean) -> Unit)?) {
    val result = retrySendingMessageUseCase.messagesRepository.retrySendingMessage(message.chatId, message.id)
    if (result.isSuccess) {
        // On success the callback receives the result data cast to Boolean; on failure it receives
        // false.
        fileUploadSizeLimitExceeded?.invoke(result.data as Boolean)
    }
    if (!result.isSuccess) {
        // A null error falls back to GeneralError, but the next line asserts the error is non-null
        // anyway.
        val errorData = result.error?.getErrorData(Module.Messages) ?: SalesIQError.GeneralError
        val error = result.error!!
        fileUploadSizeLimitExceeded?.invoke(false)
        // Cancelled sends are silent, so leaving the screen mid-retry shows no toast.
        if (error.cause !is CancellationException) {
            // An already delivered message is not a user-visible failure, so no toast is shown.
            if (errorData != SalesIQError.Messages.MessageAlreadyDelivered){
                // An error code of -1 is replaced by the generic sending-failed text.
                MobilistenUtil.showToast((if (errorData.code == -1) SalesIQError.Messages.MessageSendingFailed else errorData).stringResourceId)
            }
        }
    }
}
