package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType

/**
 * Has the server create the conversation of a chat that the visitor started in the chat window,
 * with the question stored under its acknowledgement key, from the app's screen in front. A chat
 * that waits with an intro message or was triggered (status 5 or 6) keeps its attender: its bot,
 * or the operator with that id and email.
 */
class StartNewConversationUseCase(private val conversationsRepository: ConversationsRepository) {
    suspend operator fun invoke(
        acknowledgementKey: String,
        departmentId: String?,
        status: Int,
        isBotAttender: Boolean,
        attenderEmail: String?,
        attenderId: String?
    ) = conversationsRepository.startConversation(
        acknowledgementKey,
        null,
        departmentId,
        ConversationType.Chat,
        status == 5 || status == 6,
        isBotAttender,
        attenderEmail,
        attenderId,
        DeviceConfig.getCurrentAppPageTitle(),
        null
    )
}
