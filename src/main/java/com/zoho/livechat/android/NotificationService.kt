package com.zoho.livechat.android

import android.app.NotificationManager
import android.content.Context
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * The chat's system notifications: one for each chat, whose id the chat id gives.
 */
object NotificationService {

    /**
     * A null chat id maps to 0; distinct chat ids with the same hash share one notification.
     */
    @JvmStatic
    fun getNotificationId(chatId: String?): Int = chatId?.hashCode() ?: 0

    /** Removes the chat's notification, as its messages are seen in the window. */
    @JvmStatic
    fun cancelNotification(chatId: String?) {
        // Nothing is cancelled when the application or the notification service is unavailable.
        val manager = MobilistenInitProvider.application()?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        manager?.cancel(getNotificationId(chatId))
    }
}
