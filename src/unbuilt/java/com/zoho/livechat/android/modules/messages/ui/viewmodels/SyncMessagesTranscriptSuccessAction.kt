/*
 * Reports a successful transcript sync by calling the optional callback with true. When sync data
 * is present, it copies the data's bottom and top paging flags into the view model's sync state
 * flow.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData

class SyncMessagesTranscriptSuccessAction(
    private val onComplete: ((Boolean) -> Unit)?,
    private val messageSyncData: MessageSyncData?,
    private val chatViewModel: ChatViewModel
) {

    operator fun invoke() = with(chatViewModel) {
        onComplete?.invoke(true)
        messageSyncData?.let {
            messagesSyncDataMutableStateFlow.value = messagesSyncDataMutableStateFlow.value.copy(
                it.hasMoreDataAvailableAtBottom,
                it.isAllMessagesReceivedFromTop
            )
        }
    }
}
