package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Deletes the current chat from the local store when conversations are not allowed from SalesIQ
 * and the chat has status 3 or 4.
 */
internal suspend fun ChatFragment.cleanUpOnDestroy() {
    // Local cleanup only applies when conversations are not allowed from SalesIQ; otherwise the
    // chat is kept.
    if (!LiveChatUtil.isConversationAllowedFromSalesIQ()) {
        val chat = LiveChatUtil.getChat(currentChatId)
        // A missing chat or any other status leaves the store untouched.
        if (chat != null && (chat.status == 4 || chat.status == 3)) {
            CursorUtility.deleteConversation(
                MobilistenInitProvider.application()?.contentResolver,
                chat.visitorid,
                chat.chid,
                true,
                false
            )
        }
    }
}
