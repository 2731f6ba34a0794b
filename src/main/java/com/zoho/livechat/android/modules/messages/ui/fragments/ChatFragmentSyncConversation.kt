/*
 * Syncs the current chat's conversation through the cursor utility and returns that call's result.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.provider.CursorUtility

internal fun ChatFragment.syncConversation() = CursorUtility.syncConversation(salesIQChat)
