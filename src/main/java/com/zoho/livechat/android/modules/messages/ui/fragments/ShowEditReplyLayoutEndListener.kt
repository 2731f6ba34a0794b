/*
 * Listens for the end of an edit or reply layout animation. The layout is then switched back to
 * wrap its content, the message's image is loaded, and the chat scrolls to the bottom when the
 * list started at the first position. The repeat, cancel and start callbacks do nothing.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.animation.Animator
import android.view.ViewGroup.LayoutParams
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.ChatViewHolder

class ShowEditReplyLayoutEndListener(val layout: ConstraintLayout, val firstVisibleItemPosition: Int, val fragment: ChatFragment, val message: Message, val holder: ChatViewHolder) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        layout.layoutParams.height = LayoutParams.WRAP_CONTENT
        layout.requestLayout()
        loadImageIfAvailable(message, holder)
        // The position was captured before the animation, so the scroll depends on the list state
        // at that point.
        if(firstVisibleItemPosition == 0){
            fragment.scrollToBottom()
        }
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }
}
