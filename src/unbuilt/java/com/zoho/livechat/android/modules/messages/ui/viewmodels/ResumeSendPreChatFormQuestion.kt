/*
 * Calls sendPreChatFormQuestion with every argument null and the flag false.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

internal suspend fun ChatViewModel.resumeSendPreChatFormQuestion() {
    sendPreChatFormQuestion(null, null, null, false, null)
}
