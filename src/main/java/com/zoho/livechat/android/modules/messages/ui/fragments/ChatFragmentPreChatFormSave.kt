/*
 * Runs when a pre-chat form is saved. It loads the draft into the conversation, then adds the
 * form's input card type to the stored set of message types requested in the ongoing conversation
 * and writes the set back.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.core.ui.helpers.SalesIQPreferences

internal class ChatFragmentPreChatFormSave(
    private val fragment: ChatFragment,
    private val formMessage: Form.Message
) : () -> Unit {

    override fun invoke() {
        fragment.chatViewModel.loadDraftIntoConversationAsync()

        val requestedMessagesResult =
            CommonPreferencesLocalDataSource.getStringSet(PreferenceKey.OngoingConversationContextRequestedMessages)

        // A missing stored value, or one that is not a HashSet, starts an empty set. Since it is a
        // set, a type that is already recorded is not duplicated.
        val listOfRequestedByBots = requestedMessagesResult.data as? HashSet<String?> ?: HashSet()
        listOfRequestedByBots.add(
            formMessage.meta?.inputCard?.type?.let { Form.Message.Meta.InputCard.Type.getValue(it) }
        )

        SalesIQPreferences.saveDataUseCase.add(
            PreferenceKey.OngoingConversationContextRequestedMessages,
            listOfRequestedByBots as HashSet<String>
        ).apply(false)
    }

}
