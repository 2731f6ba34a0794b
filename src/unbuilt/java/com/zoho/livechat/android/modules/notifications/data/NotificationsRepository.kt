/*
 * Holds shared companion state for the repository: a nullable instance slot, a lock object, and
 * the notification, conversation and common-preferences local data sources, fetched once when the
 * companion is initialised.
 */
package com.zoho.livechat.android.modules.notifications.data

import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.notifications.data.local.NotificationsLocalDataSource
import com.zoho.livechat.android.provider.MobilistenInitProvider

internal class NotificationsRepository {
    companion object {
        private var instance: NotificationsRepository? = null
        private val lock = Any()
        private val notificationsLocalDataSource = NotificationsLocalDataSource.getInstance()
        private val conversationsLocalDataSource = ConversationsLocalDataSource.getInstance()
        /**
         * Companion initialisation throws a NullPointerException if
         * MobilistenInitProvider.application() still returns null at that moment.
         */
        private val commonPreferencesLocalDataSource =
            CommonPreferencesLocalDataSource.getInstance(MobilistenInitProvider.application()!!)
    }
}
