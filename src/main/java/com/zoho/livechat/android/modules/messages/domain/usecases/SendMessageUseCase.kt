/*
 * A single when picks one of three outcomes in order: a plain send when editMessage is null, an
 * error result when the edit lacks text or a unique id, or an edit through the repository.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File

/**
 * Sends the visitor's message, with its [file] if any; or, with [editMessage], edits that message
 * of the visitor's, which the server has, to [content].
 */
internal class SendMessageUseCase(private val messagesRepository: MessagesRepository) {
    suspend operator fun invoke(
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String,
        clientMessageId: String,
        replyMessageUId: String?,
        editMessage: Message?,
        content: String?,
        type: Message.Type,
        attachment: Message.Attachment?,
        extras: Message.Extras?,
        respondedMessage: Message.RespondedMessage?,
        file: File?
    ): SalesIQResult<out Message?> = when {
        // One file becomes a one-item list; no file passes null.
        editMessage == null -> messagesRepository.sendMessage(
            acknowledgementKey,
            chatId,
            visitorId,
            clientMessageId,
            replyMessageUId,
            content,
            type,
            attachment,
            extras,
            respondedMessage,
            file?.let { listOf(it) }
        )
        // An empty uniqueID or null content stops here with no repository call; otherwise the edit
        // targets editMessage's conversationId, or visitorId when that is null.
        content == null || editMessage.uniqueID.isEmpty() ->
            SalesIQResult(SalesIQResult.Error("Only a message that the server has can be edited, to a text", null))
        else -> messagesRepository.editMessage(editMessage.conversationId ?: visitorId, editMessage.uniqueID, content)
    }
}
