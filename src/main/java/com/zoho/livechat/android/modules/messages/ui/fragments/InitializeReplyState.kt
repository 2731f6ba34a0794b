package com.zoho.livechat.android.modules.messages.ui.fragments

import android.view.View
import io.flutter.util.VisibilityUtils

/**
 * Shows the reply bar again for a reply that the visitor had started (the view model keeps the
 * quoted message's id), so a window made again keeps it.
 */
internal fun initializeReplyState(fragment: ChatFragment) {
    with(fragment) {
        val replyMessageUId = chatViewModel.replyMessageUId.value
        // The bar shows only while the quoted message is still found; a stored id with no message
        // hides the bar.
        if (replyMessageUId != null && chatViewModel.getMessage(replyMessageUId) != null) {
            chatViewHolder.layoutEditReply.visibility = View.VISIBLE
            VisibilityUtils.hide(chatViewHolder.separatorView)
        } else {
            chatViewHolder.layoutEditReply.visibility = View.GONE
            VisibilityUtils.show(chatViewHolder.separatorView)
        }
    }
}
