/*
 * Loads the chat for the given IDs into the fragment's salesIQChat and starts a forced bottom
 * transcript sync when the chat qualifies. It then sets up reply state on the main dispatcher if
 * replying is enabled.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase.MessageSyncType
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatFragment.syncInitialChat(convID: String?, chatId: String?) {
    // A non-null convID always wins: chatId is used only when convID is null, even if the
    // conversation lookup finds nothing.
    salesIQChat = if (convID != null) {
        LiveChatUtil.getChatFromConvID(convID)
    } else {
        LiveChatUtil.getChat(chatId)
    }
    // Either branch implies salesIQChat is non-null, which the !! on chid below relies on. Status
    // 7 also turns on startBrowse.
    if (salesIQChat?.visitorid != null || (salesIQChat != null && salesIQChat?.status == 7)) {
        chatViewModel.syncMessagesTranscript(
            convID = salesIQChat?.convID,
            visitorId = salesIQChat?.visitorid,
            chatId = salesIQChat!!.chid,
            replyTo = salesIQChat?.rchatid,
            startBrowse = salesIQChat?.status == 7,
            forceRefresh = true,
            messageSyncType = MessageSyncType.Bottom
        )
        isInitialMessageSyncCallMade = true
    }
    if (chatViewModel.isActionEnabled(MessageAction.Reply)) {
        withContext(Dispatchers.Main) {
            initializeReplyState(this@syncInitialChat)
        }
    }
}
