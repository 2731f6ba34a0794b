package com.zoho.livechat.android.modules.messages.ui.fragments

/**
 * Called when the offline form is completed: makes the offline request for the current chat.
 */
internal suspend fun ChatFragment.completeOfflineForm() {
    // Throws if no chat is loaded, so this must only run once salesIQChat is set.
    makeOfflineRequest(salesIQChat!!.chid)
}
