package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Sets what only this device knows of a stored message, found by its id.
 */
internal class UpdateMessageExtrasUseCase(val messagesRepository: MessagesRepository) {
    /**
     * Null extras are passed on as null rather than serialised; non-null ones are stored as their
     * Gson JSON text.
     */
    suspend operator fun invoke(messageId: String, extras: Message.Extras?) =
        messagesRepository.messagesLocalDataSource.updateExtras(null, messageId, extras?.let { DataModule.gson.toJson(it) })
}
