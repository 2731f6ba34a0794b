/*
 * Asks the repository to sync the message transcript and passes the sync data, or null on failure,
 * to the callback on the main thread. On failure it also refreshes the top-sync completion state
 * and may show an error toast. Afterwards it clears the in-progress flag, and for the first call
 * it updates the initial-load flags.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.entities.getErrorData
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.utils.MobilistenUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun ChatViewModel.runSyncMessagesTranscript(
    acknowledgementKey: String?,
    conversationId: String?,
    chatId: String?,
    rChatId: String?,
    messageUId: String?,
    fromTime: Long?,
    toTime: Long?,
    isProactiveChat: Boolean,
    syncType: SyncMessagesTranscriptUseCase.MessageSyncType,
    onComplete: (MessageSyncData?) -> Unit,
    isInitialCall: Boolean
) {
    val result = syncMessagesTranscript.messagesRepository.syncMessages(acknowledgementKey, conversationId, chatId, rChatId, messageUId, fromTime, toTime, isProactiveChat, syncType, true, false)
    if (result.isSuccess) {
        val syncData = result.data
        withContext(Dispatchers.Main) {
            onComplete(syncData)
        }
    } else {
        // A failure with no mappable error falls back to the general error, so the toast below
        // still has a message.
        val error = result.error?.getErrorData(SalesIQError.Module.Messages) ?: SalesIQError.GeneralError

        syncTopSyncCompletionData()

        // On failure the callback gets null, and it gets it before any toast is shown.
        withContext(Dispatchers.Main) {
            onComplete(null)
        }

        // A missing-conversation error completes without a toast; every other error is shown.
        if (error != SalesIQError.Messages.NoConversationDetailsFoundForGivenId)
        {
            MobilistenUtil.showToast(error.stringResourceId)
        }
    }
    // This is reached on both the success and failure paths.
    isMessagesApiInProgress = false

    if (isInitialCall)
    {
        isInitialTranscriptCallCompleted = true
        // If the flag was already set when the first sync finished, messages are reloaded for this
        // conversation and chat.
        if (isMessagesReceivedAfterFirstApi)
        {
            loadMessages(conversationId, chatId)
        }
        // The flag is raised only one second after the initial call ends, and this coroutine
        // suspends for that time.
        delay(1000)
        isMessagesReceivedAfterFirstApi = true
    }
}
