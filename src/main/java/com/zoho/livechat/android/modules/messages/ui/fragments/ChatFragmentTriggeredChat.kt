/*
 * Loads the fragment's salesIQChat from an acknowledgement key, tried first as a conversation ID
 * and then as a chat ID.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.utils.LiveChatUtil

internal fun ChatFragment.loadTriggeredChat(acknowledgementKey: String?) {
    // A null key falls back to the fixed chat ID trigger_temp_chid.
    salesIQChat = LiveChatUtil.getChatFromConvID(acknowledgementKey) ?: LiveChatUtil.getChat(acknowledgementKey ?: "trigger_temp_chid")
}
