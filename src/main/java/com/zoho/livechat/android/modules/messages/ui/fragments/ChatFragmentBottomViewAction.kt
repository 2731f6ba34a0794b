/*
 * Blanks the chat input and swaps its hint when a message's meta is marked pending or carries an
 * input card, saving typed text as a draft first. The action button state is refreshed for every
 * message, null included.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.velrolin.app.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal class ChatFragmentBottomViewAction(private val fragment: ChatFragment) :
    (Message?) -> Unit {

    override fun invoke(data: Message?) {
        if (data?.meta != null) {
            when {
                // Pending is checked first, so a pending message that also has an input card gets
                // the wait hint.
                data.meta?.action.equals("pending", true) -> {
                    fragment.saveMessageDraft()
                    fragment.chatViewHolder.msgEditText.setText("")
                    fragment.chatViewHolder.msgEditText.setHint(R.string.livechat_bot_action_pending_wait)
                }
                data.meta?.inputCard?.type != null -> {
                    fragment.saveMessageDraft()
                    fragment.chatViewHolder.msgEditText.setText("")
                    fragment.chatViewHolder.msgEditText.setHint(R.string.livechat_bot_input_hint)
                }
            }
        }
        fragment.setActionButtonState()
    }

}
