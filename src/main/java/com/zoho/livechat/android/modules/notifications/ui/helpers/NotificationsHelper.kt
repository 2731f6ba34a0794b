package com.zoho.livechat.android.modules.notifications.ui.helpers

import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract.ChatConversation

/**
 * What the app's badge shows of the chats.
 */
object NotificationsHelper {

    /** The unread messages of all the visitor's chats. */
    @JvmStatic
    fun getBadgeCount(): Int =
        CursorUtility.executeRawQuery("SELECT SUM(${ChatConversation.UNREAD_COUNT}) FROM ${ChatConversation.TABLE_NAME}")?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } ?: 0
}
