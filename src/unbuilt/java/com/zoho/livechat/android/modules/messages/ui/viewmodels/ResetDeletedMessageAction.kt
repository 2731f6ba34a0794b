/*
 * Resets the view model's message action state when the message selected for reply or edit appears
 * in the given list and is marked deleted.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal class ResetDeletedMessageAction(
    private val messages: List<Message>,
    private val model: ChatViewModel
) {
    fun run() {
        // The first message whose id matches either the reply id or the edit id is picked. With no
        // match, state stays unchanged.
        val selectedMessage = messages.find {
            if (it.uniqueID == model.replyMessageUId.value || it.uniqueID == model.currentEditMessage.value?.uniqueID)
            {
                return@find true
            }
            return@find false
        }

        if (selectedMessage?.isDeleted() == true)
        {
            model.resetMessageActionState()
        }
    }
}
