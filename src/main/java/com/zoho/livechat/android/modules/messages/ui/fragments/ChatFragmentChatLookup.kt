/*
 * Fetches the chat record that matches the fragment's current chat id.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.utils.LiveChatUtil

internal fun ChatFragment.lookUpChat() = LiveChatUtil.getChat(currentChatId)
