/*
 * On a dialog click, marks chat consent accepted, hands the reply text to the fragment's trigger
 * reply handler, then refreshes the chat list.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface

import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal class ChatFragmentReplyClickListener(
    private val fragment: ChatFragment,
    private val respondedMessage: Message.RespondedMessage?,
    private val message: String,
    private val classId: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.setChatConsentAcceptedAndSyncConversation()
        // With no responded message, the text moves to the second argument and the first is null.
        if (respondedMessage != null) fragment.handleTriggerReplyMessage(message, respondedMessage)
        else fragment.handleTriggerReplyMessage(null, message)
        fragment.refreshChatList()
    }
}
