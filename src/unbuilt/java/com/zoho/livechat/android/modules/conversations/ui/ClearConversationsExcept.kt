/*
 * Passes availableIds to the clear-conversations use case. Only when the result succeeds with data
 * true does it broadcast a local "receivelivechat" intent carrying
 * "validate_conversation_for_deletion".
 */
package com.zoho.livechat.android.modules.conversations.ui

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zoho.livechat.android.provider.MobilistenInitProvider

internal suspend fun clearConversationsExcept(availableIds: ArrayList<String>) {
    val result = ConversationsHelper.clearConversations.invoke(availableIds)
    if (result.isSuccess && result.data == true) {
        LocalBroadcastManager.getInstance(MobilistenInitProvider.application()!!)
            .sendBroadcast(Intent("receivelivechat").apply {
                putExtra("message", "validate_conversation_for_deletion")
            })
    }
}
