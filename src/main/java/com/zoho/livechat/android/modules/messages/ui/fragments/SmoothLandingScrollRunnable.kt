/*
 * Starts a smooth landing on a message position. It reads the visible range into the shared refs,
 * so callers can see the positions after the runnable has run. If the target is already on screen,
 * it nudges half the distance and hands off to MessageVisibleRunnable. Otherwise it jumps to the
 * position and posts the offset step, which leads through the scroll-back and finish steps. Each
 * stage is posted rather than run inline, so the view can lay out between them.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

// Scrolls halfway when the target is already visible, otherwise jumps to it first
fun smoothLandingScrollRunnable(
    firstVisiblePosition: Ref.IntRef,
    manager: LinearLayoutManager,
    lastVisiblePosition: Ref.IntRef,
    position: Int,
    view: RecyclerView,
    reverse: Boolean,
    scrollDistance: Int,
    callback: () -> Unit,
    offset: Int?,
) =
        Runnable {
            // The positions are read when the runnable runs, not when it is created, so they
            // reflect the current layout.
            firstVisiblePosition.element = manager.findFirstVisibleItemPosition()
            lastVisiblePosition.element = manager.findLastVisibleItemPosition()
            // Both ends are inclusive, so a target on the first or last visible row counts as
            // visible.
            if (firstVisiblePosition.element <= position && position <= lastVisiblePosition.element) {
                // The sum is halved after the sign is applied, with integer division truncating
                // toward zero; for example, a distance of 301 with reverse false gives -150.
                view.scrollBy(0, (if (!reverse) -scrollDistance else scrollDistance) / 2)
                view.post(
                    MessageVisibleRunnable(
                        view,
                        position,
                        manager,
                        callback,
                    ),
                )
            } else {
                // This jump is not animated; the animated part comes later in the finish step.
                manager.scrollToPosition(position)

                view.post(
                    smoothLandingOffsetRunnable(
                        offset,
                        view,
                        reverse,
                        scrollDistance,
                        manager,
                        position,
                        callback,
                    ),
                )
            }
        }
