package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The smooth landing's last step once the item at [position] is near: it scrolls smoothly onto
 * it, and [callback] is told as soon as the item is on screen (at once when it already is).
 */
internal class MessageVisibleRunnable(
    private val view: RecyclerView,
    private val position: Int,
    private val manager: LinearLayoutManager,
    private val callback: () -> Unit
) : Runnable {
    override fun run() {
        // The smooth scroll starts before the check, so a target that is already visible still
        // gets scrolled onto while the callback runs at once.
        view.smoothScrollToPosition(position)
        if (position in manager.findFirstVisibleItemPosition()..manager.findLastVisibleItemPosition()) {
            callback()
        } else {
            // The listener removes itself on its first match, so the callback runs only once.
            view.addOnScrollListener(MessageReachedScrollListener(manager, position, callback))
        }
    }
}

/** Tells [callback] once, the first time a scroll brings the item at [position] on screen. */
internal class MessageReachedScrollListener(
    private val manager: LinearLayoutManager,
    private val position: Int,
    private val callback: () -> Unit
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (position in manager.findFirstVisibleItemPosition()..manager.findLastVisibleItemPosition()) {
            // Removed before the callback, so a scroll that the callback starts cannot run it
            // again.
            recyclerView.removeOnScrollListener(this)
            callback()
        }
    }
}
