/*
 * Clears focus from the message input, then scrolls the chat to its bottom.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

class ShareFileScrollTask(private val fragment: ChatFragment) {
    suspend fun run() {
        fragment.chatViewHolder.msgEditText.clearFocus()
        fragment.scrollToBottom()
    }
}
