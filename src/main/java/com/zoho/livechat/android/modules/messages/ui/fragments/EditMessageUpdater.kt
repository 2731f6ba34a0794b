package com.zoho.livechat.android.modules.messages.ui.fragments

import android.view.View
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import io.flutter.util.VisibilityUtils

/**
 * Follows the message being edited: editing puts its text in the input (keeping what was typed
 * to put back later) and shows the edit bar; no message hides the bar again, unless it shows a
 * reply that the visitor started.
 */
internal fun editMessageUpdater(fragment: ChatFragment): suspend (Message?) -> Unit = { message ->
    with(fragment) {
        if (message != null) {
            // What was typed is saved before the message's content replaces it; a null text is
            // saved as null.
            chatViewModel.originalMessageContent.value = chatViewHolder.msgEditText.text?.toString()
            setMessageInputFieldText(chatViewHolder.msgEditText, message.content)
            chatViewHolder.layoutEditReply.visibility = View.VISIBLE
            VisibilityUtils.hide(chatViewHolder.separatorView)
        } else if (chatViewModel.replyMessageUId.value == null) {
            chatViewHolder.layoutEditReply.visibility = View.GONE
            VisibilityUtils.show(chatViewHolder.separatorView)
        }
        // Runs in every case, including when the bar stays as it was.
        setSendInputButtonState(false)
    }
}
