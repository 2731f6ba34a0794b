package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase.MessageSyncType
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel

/**
 * The transcript sync as the chat window asks for it: for the conversation [convID] (its
 * acknowledgement key), the server's [visitorId], the chat [chatId] and its messaging chat id
 * [replyTo]. [status] or [startBrowse] marks a proactive chat; a first call ([isFirstCall], or
 * [reInitTranscript] when the first never completed) syncs afresh, as [forceRefresh] does.
 */
internal fun ChatViewModel.syncMessagesTranscript(
    convID: String?,
    visitorId: String?,
    chatId: String,
    replyTo: String?,
    status: Boolean = false,
    startBrowse: Boolean = status,
    isFirstCall: Boolean = false,
    reInitTranscript: Boolean = false,
    forceRefresh: Boolean = false,
    messageSyncType: MessageSyncType = MessageSyncType.Top,
    syncType: MessageSyncType = messageSyncType
) = syncMessagesTranscript(
    convID,
    visitorId,
    chatId,
    replyTo,
    null,
    null,
    null,
    startBrowse,
    forceRefresh || isFirstCall || reInitTranscript,
    syncType
)
