/*
 * Opens the feedback dialog for the fragment's chat when a message's rating icon is tapped, but
 * only if the message carries a rating and feedback has not expired.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

class OnRatingIconClickCoroutine(private val message: Message, private val fragment: ChatFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (message.attachment?.rating == null) {
            return
        }
        if (fragment.chatViewModel.isFeedbackExpired()) {
            return
        }
        val chat = fragment.salesIQChat
        val context = fragment.view?.context
        // Both non-null assertions rely on the early return above.
        val feedback = message.attachment!!.rating!!
        LiveChatUtil.showFeedbackDialog(context, chat, feedback)
    }
}
