package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.config.DeviceConfig
import kotlin.jvm.internal.Ref

/**
 * Scrolls a RecyclerView towards targetPosition, taking the smooth path only once the target is
 * already within the visible range; a target already fully shown is reached without a scroll.
 */
internal class ChatFragmentSmoothLandingScroll(
    private val view: RecyclerView,
    private val targetPosition: Int,
    private val isScrollTowardsUp: Boolean,
    private val onMessageReached: (() -> Unit)?,
    private val offset: Int?
) {

    /**
     * Only the first step runs here; the later steps run in posted runnables.
     */
    operator fun invoke() {
        // Visible positions come from LinearLayoutManager, so any other layout manager is rejected
        // with an exception.
        val layoutManager = view.layoutManager as? LinearLayoutManager
            ?: throw IllegalStateException("Need to be used with a LinearLayoutManager or subclass of it")

        // Half the real screen height; for a 2000 px screen this is 1000, and each jump below is
        // 500 px.
        val halfScreen = (DeviceConfig.getRealScreenSize().y * 0.5).toInt()
        // Held in IntRef so the posted step reads and updates the same visible range.
        val firstVisible = Ref.IntRef()
        // Read once here; the posted step reads them again and writes the new values back into
        // these holders.
        firstVisible.element = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = Ref.IntRef()
        lastVisible.element = layoutManager.findLastVisibleItemPosition()

        // The fully visible range is checked first; a target that shows only in part goes on to
        // the smooth-scroll branch.
        if (targetPosition in layoutManager.findFirstCompletelyVisibleItemPosition()..layoutManager.findLastCompletelyVisibleItemPosition()) {
            // Already fully shown: no scroll would run, so the target counts as reached at once
            onMessageReached?.invoke()
        } else if (targetPosition in firstVisible.element..lastVisible.element) {
            view.smoothScrollToPosition(targetPosition)
            // Invoke the callback once, as soon as the target item is on screen
            view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // The range is read again on every scroll frame; a null onMessageReached still
                // removes the listener once the target shows.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val first = layoutManager.findFirstVisibleItemPosition()
                    val last = layoutManager.findLastVisibleItemPosition()
                    if (targetPosition in first..last) {
                        recyclerView.removeOnScrollListener(this)
                        onMessageReached?.invoke()
                    }
                }
            })
        } else {
            // Jumps a quarter screen towards the target with no animation, then lets the posted
            // step check the new range after layout.
            view.scrollBy(0, if (isScrollTowardsUp) -halfScreen / 2 else halfScreen / 2)
            // A missing onMessageReached becomes a no-op, so the later steps always get a
            // callback; offset is passed on to the step after the jump.
            view.post(
                smoothLandingScrollRunnable(
                    firstVisible,
                    layoutManager,
                    lastVisible,
                    targetPosition,
                    view,
                    isScrollTowardsUp,
                    halfScreen,
                    onMessageReached ?: {},
                    offset,
                )
            )
        }
    }
}
