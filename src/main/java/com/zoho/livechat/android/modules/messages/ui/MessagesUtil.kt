package com.zoho.livechat.android.modules.messages.ui

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * The module's message helpers outside the chat window.
 */
object MessagesUtil {

    /** Stores the message locally (a new one is added, a known one updated). */
    suspend fun syncMessage(message: Message) =
        MessagesRepository.getInstance(MobilistenInitProvider.application()).syncMessage(message, true)
}
