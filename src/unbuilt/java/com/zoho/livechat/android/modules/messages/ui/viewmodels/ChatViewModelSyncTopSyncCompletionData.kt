package com.zoho.livechat.android.modules.messages.ui.viewmodels

/**
 * Without a current chat id nothing is fetched or changed.
 */
internal suspend fun ChatViewModel.runSyncTopSyncCompletionData() {
    val currentChatId = chatId ?: return
    val result = getTopAndBottomSyncCompletionData.messagesRepository.getTopAndBottomSyncCompletionData(currentChatId)
    // Only the top-completion flag is replaced; a missing result counts as not completed
    messagesSyncDataMutableStateFlow.value = messagesSyncDataMutableStateFlow.value.copy(
        isAllMessagesReceivedFromTop = result.data?.isAllMessagesReceivedFromTop == true
    )
}
