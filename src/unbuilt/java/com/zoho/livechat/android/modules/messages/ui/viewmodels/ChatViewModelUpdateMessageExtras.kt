/*
 * Saves a message's extras for the current chat to local storage as JSON.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal suspend fun ChatViewModel.runUpdateMessageExtras(messageId: String?, extras: Message.Extras?) {
    chatId?.let {
        // Null extras are passed as null rather than serialized, and nothing is written when
        // chatId is null.
        updateMessageExtras.messagesRepository.messagesLocalDataSource.updateExtras(it, messageId, extras?.let { value -> DataModule.gson.toJson(value) })
    }
}
