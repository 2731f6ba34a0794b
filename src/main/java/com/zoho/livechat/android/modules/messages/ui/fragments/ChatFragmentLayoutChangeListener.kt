/*
 * Scrolls the chat list to the bottom when its measured height shrinks between layout passes,
 * comparing against the previous height kept in a shared IntRef that each call updates.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.view.View

import com.zoho.livechat.android.utils.LiveChatUtil

import kotlin.jvm.internal.Ref.IntRef

internal class ChatFragmentLayoutChangeListener(
    private val fragment: ChatFragment, private val recyclerViewCurrentHeight: IntRef
    ) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        val currentRecyclerViewHeight = fragment.chatViewHolder.chatRecyclerView.measuredHeight
        LiveChatUtil.log("ChatRecyclerView: previous height: ${recyclerViewCurrentHeight.element}, current height: $currentRecyclerViewHeight, shouldScrollToBottom: ${fragment.shouldScrollToBottom}, isLastItemCompletelyVisible: ${fragment.isLastItemCompletelyVisible}")
        if (fragment.shouldScrollToBottom || fragment.isLastItemCompletelyVisible) {
            // Only a shrink counts, e.g. 1200 to 800 when space is taken from the list; a growth
            // from 800 to 1200 skips the scroll.
            if (currentRecyclerViewHeight < recyclerViewCurrentHeight.element) {
                LiveChatUtil.log("ChatRecyclerView: scrolling to bottom")
                fragment.scrollToBottom()
            }
        }
        fragment.stickToBottomIfLastMessageIsCompletelyVisible()
        // Stored last so the comparison above still sees the previous pass's height.
        recyclerViewCurrentHeight.element = currentRecyclerViewHeight
    }
}
