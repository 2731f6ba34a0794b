/*
 * Sends one message through the sendMessage use case and, on failure, shows a toast, unless the
 * send was cancelled or the message had already been delivered.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.MobilistenUtil

import java.io.File
import java.util.concurrent.CancellationException

internal suspend fun ChatViewModel.sendMessageJob(
    acknowledgementKey: String?,
    chatId: String?,
    visitorId: String?,
    clientMessageId: String?,
    replyMessageUId: String?,
    editMessage: Message?,
    messageContent: String?,
    type: Message.Type?,
    attachment: Message.Attachment?,
    extras: Message.Extras?,
    respondedMessage: Message.RespondedMessage?,
    mediaAttachmentFile: File?
) {
    // Call sendMessage use case
    val resolvedReplyMessageUId = replyMessageUId ?: editMessage?.uniqueID
    // A missing reply id falls back to the edited message's uniqueID, while hasReplyMessageUId
    // still reflects only whether the caller passed one; a single media file is wrapped in a
    // one-element list.
    val result = sendMessage(
        acknowledgementKey = acknowledgementKey,
        chatId = chatId,
        visitorId = visitorId,
        clientMessageId = clientMessageId,
        replyMessageUId = resolvedReplyMessageUId,
        content = messageContent,
        type = type,
        attachment = attachment,
        extras = extras,
        respondedMessage = respondedMessage,
        mediaAttachmentFiles = mediaAttachmentFile?.let { listOf(it) },
        editMessage = editMessage != null,
        hasReplyMessageUId = replyMessageUId != null
    )

    // Handle result and show toast if needed
    if (!result.isSuccess) {
        // Errors with no Messages-module data fall back to GeneralError.
        val errorData = result.error?.getErrorData(SalesIQError.Module.Messages)
            ?: SalesIQError.GeneralError
        val cause = result.error!!.cause
        if (cause !is CancellationException && errorData != SalesIQError.Messages.MessageAlreadyDelivered) {
            // An error code of -1 is replaced by MessageSendingFailed so the toast shows a
            // message-specific text; any other code shows its own string resource.
            val toastErrorData = if (errorData.code == -1) SalesIQError.Messages.MessageSendingFailed else errorData
            MobilistenUtil.showToast(toastErrorData.stringResourceId)
        }
    }
}
