package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.utils.LiveChatUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Clears the current chat state on back press. Badge count and unread count are
 * handled on the IO dispatcher, then the badge listener is notified and the keyboard hidden.
 */
internal suspend fun ChatFragment.onBackPressedCleanup() {
    try {
        LiveChatUtil.removeCurrentChatPKID()
        LiveChatUtil.triggerChatListener("CHATVIEW_CLOSE", salesIQChat)
        // Badge and unread updates are skipped when there is no chat or its status is 4.
        if (salesIQChat != null && salesIQChat!!.status != 4) {
            var badgeCount = 0
            // The badge count read and unread reset run on IO; the listener is notified back on
            // the calling context.
            withContext(Dispatchers.IO) {
                badgeCount = com.zoho.livechat.android.modules.notifications.ui.helpers.NotificationsHelper.getBadgeCount()
                // The unread count is reset to 0 only when GDPR consent is not required.
                if (!LiveChatUtil.requireChatGDPRConsent()) {
                    chatViewModel.updateUnreadCount(salesIQChat!!.chid, 0)
                }
            }
            LiveChatUtil.updateBadgeListener(badgeCount)
        }        
        LiveChatUtil.hideKeyboard(mView)
    } catch (e: Throwable) {
        LiveChatUtil.log(e)
    }
}
