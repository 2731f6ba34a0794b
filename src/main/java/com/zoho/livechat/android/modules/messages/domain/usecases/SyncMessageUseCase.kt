package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Stores a message to show in its chat; without [saveLocally], one that is stored already stays
 * as it is.
 */
internal class SyncMessageUseCase(private val messagesRepository: MessagesRepository) {
    /**
     * saveLocally defaults to true, so a caller that omits it lets a message already stored be
     * replaced by this one.
     */
    suspend operator fun invoke(message: Message, saveLocally: Boolean = true) =
        messagesRepository.syncMessage(message, saveLocally)
}
