/*
 * Runs posted work for the chat screen, chosen by type: focusing the message field and showing the
 * keyboard, recording the list's measured width in MessagesAdapter with or without a full rebind,
 * and starting the queue timer. The width branches read measuredWidth, so they give useful values
 * only after a layout pass has measured the list.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Context
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.utils.LiveChatUtil

class ChatFragmentRunnable(
    private val type: Int,
    private val fragment: ChatFragment
) : Runnable {

    override fun run() {
        when (type) {
            1 -> {
                fragment.chatViewHolder.msgEditText.requestFocus()

                // The window is set to keep the keyboard visible before the keyboard is requested
                // directly for the field.
                fragment.activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                val imm =
                    fragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(fragment.chatViewHolder.msgEditText, 0)
            }
            0 -> {
                MessagesAdapter.chatWindowWidth =
                    fragment.chatViewHolder.chatRecyclerView.measuredWidth
                // Type 0 rebinds all rows after storing the width; type 2 only stores it.
                fragment.messagesAdapter?.notifyDataSetChanged()
            }
            2 -> {
                MessagesAdapter.chatWindowWidth =
                    fragment.chatViewHolder.chatRecyclerView.measuredWidth
            }
            else -> {
                // A chat must be set; a null chat throws here.
                val salesIQChat = fragment.salesIQChat!!
                val queueStartTime = salesIQChat.queueStartTime

                // Queue end time scaled by the visitor's queue position
                val time = salesIQChat.queuePosition * salesIQChat.queueEndTime
                // For example, queue position 3 with queueEndTime 20 gives 60, which getInteger
                // converts before it is passed as the end time.
                val endTimer = LiveChatUtil.getInteger(time)
                fragment.handleQueueTimer(queueStartTime, endTimer)
            }
        }
    }
}
