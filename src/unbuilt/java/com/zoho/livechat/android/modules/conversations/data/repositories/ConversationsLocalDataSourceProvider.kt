/*
 * Hands out the shared conversations local data source as a no-argument function, returning
 * whatever the companion's instance currently holds.
 */
package com.zoho.livechat.android.modules.conversations.data.repositories

import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource

// Supplies the shared ConversationsLocalDataSource instance.
internal object ConversationsLocalDataSourceProvider : () -> Any? {
    override fun invoke(): Any? = ConversationsLocalDataSource.Companion.instance
}
