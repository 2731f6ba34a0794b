package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

/**
 * Shows a question of the pre-chat form in the chat; with [replaceShown] showing it again moves it
 * down, otherwise it is asked again as a message of its own. The data is whether it was stored.
 */
internal class AddMessageUseCase(private val messagesRepository: MessagesRepository) {
    suspend operator fun invoke(chat: SalesIQChat, formMessage: Form.Message, replaceShown: Boolean) =
        messagesRepository.addFormMessage(chat, formMessage, replaceShown)
}
