/*
 * Receives the answer from a consent prompt and, only when consent is given, starts the new chat
 * with the stored chat, message, form fields and callbacks.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.content.Context
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal class LeaveAsMissedConversationConsentCallback(
    private val model: PreChatFormViewModel,
    private val context: Context,
    private val chat: SalesIQChat,
    private val message: Message,
    private val providedFields: List<PreForm>,
    private val onError: (Int?) -> Unit,
    private val onComplete: (SalesIQChat?) -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(isConsentGiven: Boolean) {
        // On refusal nothing is called, so neither onComplete nor onError fires.
        if (isConsentGiven) {
            model.initiateNewChatCall(
                context,
                chat,
                message,
                providedFields,
                onComplete,
                onError,
            )
        }
    }
}
