/*
 * Two steps that follow each other on the view's message queue. The scroll-back step jumps by
 * scrollDistance away from the target and then posts the finish step. The finish step
 * smooth-scrolls the same distance back and watches for the target position to report arrival.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun smoothLandingScrollBackRunnable(
    scrollDistance: Int,
    view: RecyclerView,
    reverse: Boolean,
    manager: LinearLayoutManager,
    position: Int,
    callback: () -> Unit,
) = Runnable {
    // The sign is the reverse of the finish step's, so the two steps cancel out; for example, with
    // reverse false and a distance of 200, the jump is -200 and the finish scrolls +200.
    view.scrollBy(0, if (reverse) scrollDistance else -scrollDistance)
    view.post(smoothLandingFinishRunnable(scrollDistance, view, reverse, manager, position, callback))
}

// Smoothly scrolls the last stretch and reports once the message has been reached
fun smoothLandingFinishRunnable(
    scrollDistance: Int,
    view: RecyclerView,
    reverse: Boolean,
    manager: LinearLayoutManager,
    position: Int,
    callback: () -> Unit,
) = Runnable {
    view.smoothScrollBy(0, if (reverse) -scrollDistance else scrollDistance)
    // The listener is attached after the smooth scroll starts, so it watches for arrival during
    // that scroll.
    view.addOnScrollListener(MessageReachedScrollListener(manager, position, callback))
}
