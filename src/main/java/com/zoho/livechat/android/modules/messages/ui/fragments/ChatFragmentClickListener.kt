/*
 * Routes a click to one of four chat-screen actions, chosen by the integer type given at
 * construction: keeping the list pinned to the bottom, starting a chat transfer, stepping back
 * through stored reply positions or to position 0, and reopening a chat. Every branch acts through
 * the fragment passed in, and the listener keeps no state of its own.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.view.View
import com.zoho.livechat.android.api.ChatTransfer
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.google.android.gms.tasks.ChatTransferCallback
import io.flutter.util.VisibilityUtils

class ChatFragmentClickListener(private val type: Int, private val fragment: ChatFragment) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                // Skipped when the layout manager is null, so the list is not pinned before it has
                // one.
                if (fragment.chatLinearLayoutManager != null) {
                    fragment.stickToBottomIfLastMessageIsCompletelyVisible()
                }
            }
            1 -> {
                // The transfer starts only while the adapter reports CONNECTED; otherwise the
                // click does nothing and the transfer layout stays visible.
                if (LiveChatAdapter.status === LiveChatAdapter.Status.CONNECTED) {
                    ChatTransfer(
                        fragment.salesIQChat?.visitorid,
                        fragment.salesIQChat?.deptid, fragment.salesIQChat?.chid,
                        ChatTransferCallback(24, fragment)
                    ).start()
                    fragment.chatViewHolder.botChatTransferLayout.visibility = View.GONE
                }
            }
            2 -> {
                val firstCompletelyVisibleItemPosition =
                    fragment.chatLinearLayoutManager?.findFirstCompletelyVisibleItemPosition()
                // A null layout manager gives a null position, which also differs from 0, so this
                // branch runs then too; only a first fully visible item at position 0 hides the
                // clicked view.
                if (firstCompletelyVisibleItemPosition != 0) {
                    fragment.chatViewHolder.chatRecyclerView.stopScroll()
                    // Go back to the most recently visited reply message, if any
                    if (fragment.messageScrollDataHelper.lastScrolledReplyMessages.isNotEmpty()) {
                        // The last stored entry is removed and used, so repeated clicks walk back
                        // in reverse order of storing: after entries A then B, the first click
                        // goes to B and the next to A.
                        val messageScrollData =
                            fragment.messageScrollDataHelper.lastScrolledReplyMessages.removeAt(
                                fragment.messageScrollDataHelper.lastScrolledReplyMessages.size - 1
                            )
                        fragment.scrollToMessage(messageScrollData.message, messageScrollData.offset)
                    } else {
                        with(fragment) {
                            // With nothing stored, the list smooth-scrolls to adapter position 0
                            // with no start or end callbacks.
                            chatViewHolder.chatRecyclerView.doSmoothLandingScroll(
                                0,
                                async = false,
                                onScrollStart = null,
                                onScrollEnd = null,
                            )
                        }
                    }
                } else {
                    VisibilityUtils.hide(view)
                }
            }
            else -> {
                // Any type other than 0, 1 or 2 is handled as the reopen button.
                fragment.handleReopenButtonClick()
            }
        }
    }
}
