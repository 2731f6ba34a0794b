/*
 * Syncs the current chat's conversation through the cursor utility and discards any result.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.provider.CursorUtility

internal fun ChatFragment.syncConversationData() {
    CursorUtility.syncConversation(salesIQChat)
}
