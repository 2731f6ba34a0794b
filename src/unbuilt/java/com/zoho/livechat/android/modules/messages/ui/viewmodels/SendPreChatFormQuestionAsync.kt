/*
 * Sends the given chat's pre-chat form answers through sendPreChatFormQuestion with the flag true,
 * passing onComplete on unchanged.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal suspend fun ChatViewModel.sendPreChatFormQuestionAsync(chat: SalesIQChat?, preChatFormAnswers: Message?, onComplete: ((Boolean) -> Unit)?) {
    sendPreChatFormQuestion(chat, preChatFormAnswers, null, true, onComplete)
}
