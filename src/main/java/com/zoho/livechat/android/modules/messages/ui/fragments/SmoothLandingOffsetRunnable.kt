package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// Applies the landing offset (or backs off by the scroll distance) before the final smooth scroll
fun smoothLandingOffsetRunnable(
    offset: Int?,
    view: RecyclerView,
    reverse: Boolean,
    scrollDistance: Int,
    manager: LinearLayoutManager,
    position: Int,
    callback: () -> Unit,
) = Runnable {
    // Both paths end in the same finish step; the offset path posts an extra back-off step first.
    // An offset of 0 scrolls nothing, but the back-off still runs.
    if (offset != null) {
        // The offset moves opposite to the reverse direction; then the view backs off by the
        // scroll distance before finishing.
        view.scrollBy(0, if (reverse) -offset else offset)
        view.post(smoothLandingScrollBackRunnable(scrollDistance, view, reverse, manager, position, callback))
    } else {
        // Without an offset, it backs off by the scroll distance so the final smooth scroll has
        // room to land.
        view.scrollBy(0, if (reverse) scrollDistance else -scrollDistance)
        // Posted, so the finish step runs after the layout of the back-off scroll.
        view.post(smoothLandingFinishRunnable(scrollDistance, view, reverse, manager, position, callback))
    }
}
