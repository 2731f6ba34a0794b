package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError.Module
import com.zoho.livechat.android.modules.common.ui.entities.getErrorData
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.MobilistenUtil
import java.util.concurrent.CancellationException

/**
 * Sends all messages as a single message.
 *
 * It utilizes the [sendAllMessageAsSingleMessage] use case to handle the sending process.
 * If sending fails, a toast is shown unless the failure was a cancellation or the message
 * was already delivered.
 *
 * @param acknowledgementKey The acknowledgement key associated with the messages.
 * @param chatId The ID of the chat to which the messages belong.
 * @param visitorId The ID of the visitor who owns the messages.
 * @param messages The list of messages to be sent as a single message.
 */
suspend fun ChatViewModel.sendAllAsSingleMessageAndNotify(acknowledgementKey: String, chatId:String, visitorId: String,messages: List<Message>) {
    // The trailing null is passed for the last argument of sendAsSingleMessage.
    val result = sendAllMessageAsSingleMessage.messagesRepository.sendAsSingleMessage(acknowledgementKey, chatId, visitorId, messages, null)
    if (!result.isSuccess) {
        // When the result carries no error, GeneralError is used.
        val errorData = result.error?.getErrorData(Module.Messages) ?: SalesIQError.GeneralError
        val error = result.error!!
        // Cancellations never produce a toast, and neither does a message that was already
        // delivered.
        if (error.cause !is CancellationException) {
            if (errorData != SalesIQError.Messages.MessageAlreadyDelivered){
                // An error code of -1 is shown as the generic sending-failed text instead of its
                // own message.
                MobilistenUtil.showToast((if (errorData.code == -1) SalesIQError.Messages.MessageSendingFailed else errorData).stringResourceId)
            }
        }
    }
}
