/*
 * Scrolls a RecyclerView vertically by a fixed pixel offset when run; both types perform the same
 * scroll and differ only in the log line.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.utils.LiveChatUtil

class ChatFragmentScrollRunnable(
    private val view: RecyclerView,
    private val offset: Int,
    private val type: Int
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                // A positive offset scrolls down, a negative one up, and 0 leaves the list in
                // place.
                view.scrollBy(0, offset)
                LiveChatUtil.log("ChatRecyclerView: Scrolling to full bottom(Item count 1)")
            }
            else -> {
                view.scrollBy(0, offset)
                LiveChatUtil.log("ChatRecyclerView: Scrolling to bottom(Item count 1)")
            }
        }
    }
}
