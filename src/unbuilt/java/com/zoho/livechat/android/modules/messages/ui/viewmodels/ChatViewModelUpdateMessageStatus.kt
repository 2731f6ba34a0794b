/*
 * Writes a message's status to local storage through the repository's local data source.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal suspend fun ChatViewModel.runUpdateMessageStatus(chatId: String?, messageId: String?, status: Message.Status?) {
    // Null arguments are forwarded unchanged.
    updateMessageStatus.messagesRepository.messagesLocalDataSource.updateStatus(chatId, messageId, status)
}
