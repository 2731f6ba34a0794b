/*
 * Shows the connected-to banner with the attending user's name for about four seconds, sliding it
 * down and back up. A shared animating flag keeps overlapping calls from starting a second
 * animation.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.view.View
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.salesiqembed.ktx.containsReactions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun ChatFragment.handleConnectedToBannerVisibility(show: Boolean, attenderName: String?) {
    // Falls back to the chat's stored attender name; if both are null, the banner text is left
    // unchanged.
    val name = attenderName ?: salesIQChat?.attenderName

    // While animating, only the name is refreshed and the show flag is ignored, because the
    // running sequence hides the banner itself.
    if (isConnectedToBannerAnimating) {
        name?.let {
            stickToBottomIfLastMessageIsCompletelyVisible()
            chatViewHolder.setConnectedToBannerTextWithPickedUpUserName(
                withContext(Dispatchers.IO) { Message.DisplayName(it, it.containsReactions()) }
            )
        }
        return
    }

    if (!show) {
        chatViewHolder.connectedToBanner.visibility = View.GONE
        return
    }

    val banner = chatViewHolder.connectedToBanner
    name?.let {
        stickToBottomIfLastMessageIsCompletelyVisible()
        chatViewHolder.setConnectedToBannerTextWithPickedUpUserName(
            withContext(Dispatchers.IO) { Message.DisplayName(it, it.containsReactions()) }
        )
    }

    isConnectedToBannerAnimating = true
    banner.visibility = View.VISIBLE

    slideDownAnimation?.let { banner.startAnimation(it) }

    // The banner stays visible for 4000 ms, then the 300 ms wait lets the slide-up play before it
    // is hidden and the flag is cleared.
    delay(4000)

    slideUpAnimation?.let { banner.startAnimation(it) }

    delay(300)

    banner.visibility = View.GONE
    isConnectedToBannerAnimating = false
}
