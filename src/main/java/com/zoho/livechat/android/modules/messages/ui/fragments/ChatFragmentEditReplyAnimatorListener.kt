/*
 * Drives the edit/reply bar's height animation: on each frame it sets the layout height to the
 * animator's current Int value and can keep the chat pinned to the bottom. While no percent height
 * is set, it calls changeEditReplyLayoutHeight(0.1f) and hides the separator once the measured
 * height differs from the starting height.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.animation.ValueAnimator
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.livechat.android.ui.ChatViewHolder
import io.flutter.util.VisibilityUtils

class ChatFragmentEditReplyAnimatorListener(
    private val layout: ConstraintLayout,

    private val scrollToBottomFlag: Int,
    private val fragment: ChatFragment,
    private val previousHeight: Int,
    private val holder: ChatViewHolder
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val layoutParams = layout.layoutParams
        // The animator must produce Int values, or this cast throws.
        layoutParams.height = animation.animatedValue as Int
        layout.layoutParams = layoutParams
        // Flag 0 scrolls to the bottom on every frame; any other value leaves scrolling alone.
        if (scrollToBottomFlag == 0) {
            fragment.scrollToBottom()
        }
        // Checked only while the percent height is exactly 0f.
        if ((fragment.chatViewHolder.layoutEditReply.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentHeight == 0.0f) {
            val newHeight = layout.measuredHeight
            if (previousHeight != newHeight) {
                fragment.changeEditReplyLayoutHeight(0.1f)
                VisibilityUtils.hide(holder.separatorView)
            }
        }
    }
}
