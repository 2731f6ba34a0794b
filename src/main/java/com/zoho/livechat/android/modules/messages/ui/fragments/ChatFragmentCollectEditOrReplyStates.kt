/*
 * Collects the current edit message and passes each value to the fragment's editMessageUpdater;
 * collectLatest cancels an unfinished update when a newer value arrives.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ChatFragment.collectEditOrReplyStates() {
    chatViewModel.currentEditMessage.collectLatest(editMessageUpdater(this))
}
