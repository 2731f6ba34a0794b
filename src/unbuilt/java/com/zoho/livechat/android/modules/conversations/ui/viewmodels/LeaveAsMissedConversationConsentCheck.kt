/*
 * Suspending block that asks the helper to show the call recording consent prompt if needed, and
 * hands it a callback that starts the chat once consent is given.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.content.Context
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.calls.domain.ZSIQAVCallHelper
import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal class LeaveAsMissedConversationConsentCheck(
    private val context: Context,
    private val chat: SalesIQChat,
    private val model: PreChatFormViewModel,
    private val message: Message,
    private val providedFields: List<PreForm>,
    private val onError: (Int?) -> Unit,
    private val onComplete: (SalesIQChat?) -> Unit,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Every stored value goes unchanged to LeaveAsMissedConversationConsentCallback, which
        // later passes onComplete before onError to initiateNewChatCall.
        ZSIQAVCallHelper.showCallRecordingConsentIfNeeded(
            context,
            LeaveAsMissedConversationConsentCallback(
                model,
                context,
                chat,
                message,
                providedFields,
                onError,
                onComplete,
            ),
        )
    }
}
