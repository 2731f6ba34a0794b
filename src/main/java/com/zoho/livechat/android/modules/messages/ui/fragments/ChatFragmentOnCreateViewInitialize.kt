/*
 * Prepares the chat in order: waits for a trigger if needed, then sets up the list and collectors.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

internal suspend fun ChatFragment.initializeChatData() {
    waitForTriggerIfNeeded()
    initializeRecyclerView(currentConversationId, currentChatId)
    collectDataFromViewModel()
    collectEditOrReplyStates()
}
