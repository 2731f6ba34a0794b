package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.NewConversationFormField
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.saveVisitorDetails

/**
 * Has the server create the conversation of a chat that the visitor started in the chat window,
 * with the question stored under its acknowledgement key, from the app's screen in front. A chat
 * that waits with an intro message or was triggered (status 5 or 6) keeps its attender: its bot,
 * or the operator with that id and email.
 */
class StartNewConversationUseCase(private val conversationsRepository: ConversationsRepository) {
    /**
     * Status 5 or 6 marks the start as triggered, so the chat keeps its attender. The question is
     * sent as null, and the page is the app's current screen title.
     */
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

    /**
     * Has the server create the stored conversation (chat or call) under its acknowledgement key
     * [conversationId], with [message] as its question, from the app's page [appChatPage]; a
     * start [fromTrigger] keeps its trigger's attender. With [isFormFieldsAvailable], the
     * visitor's name, email and phone among [formFields] are kept as the visitor's and go with
     * the start.
     */
    suspend operator fun invoke(
        conversationId: String,
        message: String?,
        departmentId: String?,
        conversationType: ConversationType,
        fromTrigger: Boolean,
        isFormFieldsAvailable: Boolean,
        formFields: List<NewConversationFormField>?,
        avFeatures: List<String>?,
        appChatPage: String?,
        senderId: String?
    ): SalesIQResult<Unit> {
        // The visitor's details are saved before the start, so the start goes out with them.
        if (isFormFieldsAvailable) formFields?.let { saveVisitorDetails(it) }
        // This start never marks a bot attender and sends no attender email. [senderId] is sent as
        // the attender's id.
        return conversationsRepository.startConversation(
            conversationId, message, departmentId, conversationType, fromTrigger, false, null, senderId, appChatPage, null
        )
    }
}
