package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Sends the visitor's answer to the pre-chat form's current question in the chat, before the
 * conversation exists, under [messageId]. [isAutoReplyOn] has the server ask the next question
 * itself; [isHidden] keeps the answer out of the chat; [isAutoPicked] marks an answer taken from
 * what the visitor gave before. The data is the question that the form is at next, null once it is
 * answered.
 */
internal class SendContextMessageUseCase(private val messagesRepository: MessagesRepository) {
    suspend operator fun invoke(
        acknowledgementKey: String?,
        chatId: String,
        message: String,
        messageId: String,
        messageType: Message.Type,
        isAutoReplyOn: Boolean = false,
        isHidden: Boolean = false,
        isAutoPicked: Boolean = false
    ) = messagesRepository.sendContextMessage(
        acknowledgementKey, chatId, message, messageId, messageType, isAutoReplyOn, isHidden, isAutoPicked
    )
}
