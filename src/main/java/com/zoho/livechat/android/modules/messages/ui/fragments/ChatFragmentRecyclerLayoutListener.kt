/*
 * Reacts to each layout pass of the chat list. While the first fully visible item is not position
 * 0, it scrolls to the bottom. Once that item is position 0, it removes the fragment's
 * retain-first-item layout listener if one is registered. Either way it then sets
 * shouldRemoveRetainFirstMessageItemGlobalLayoutListener to true.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.view.ViewTreeObserver
import com.zoho.livechat.android.utils.LiveChatUtil

class ChatFragmentRecyclerLayoutListener(private val fragment: ChatFragment) :
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        LiveChatUtil.log("OnGlobalLayoutListener of recyclerView")
        when {
            fragment.firstCompletelyVisibleItemPosition != 0 -> {
                fragment.scrollToBottom()
            }

            else -> {
                // The has- flag prevents removing the listener twice and is cleared right after
                // removal.
                if (fragment.hasRetainFirstMessageItemGlobalLayoutListener) {
                    fragment.chatViewHolder.chatRecyclerView.viewTreeObserver?.removeOnGlobalLayoutListener(
                        fragment.retainFirstMessageItemGlobalLayoutListener
                    )
                    fragment.hasRetainFirstMessageItemGlobalLayoutListener = false
                }
            }
        }
        fragment.shouldRemoveRetainFirstMessageItemGlobalLayoutListener = true
    }
}
