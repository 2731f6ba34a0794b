package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface

import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract

/**
 * On cancelling the dialog, the question goes back into the input field, and a chat not in status
 * 5 or 6 is discarded.
 */
internal class ChatFragmentCancelListener(private val fragment: ChatFragment) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        if (fragment.currentSuggestionsLayout == null) {
            fragment.setMessageInputFieldText(
                fragment.chatViewHolder.msgEditText,
                fragment.salesIQChat?.question
            )
        }
        // Chats in status 5 or 6 are kept and only lose their question; any other chat row is
        // deleted by CHATID.
        if (fragment.salesIQChat?.status != 6 && fragment.salesIQChat?.status != 5) {
            fragment.setSendInputButtonState(false)
            fragment.activity?.let { activity ->
                activity.contentResolver?.apply {
                    CursorUtility.delete(
                        this,
                        ZohoLDContract.ChatConversation.contenturi,
                        "CHATID=?",
                        arrayOf(fragment.salesIQChat?.chid)
                    )
                }
            }
            // Cleared after the delete, because the delete reads chid from this same chat.
            fragment.salesIQChat = null
        } else {
            fragment.salesIQChat?.question = ""
        }
    }
}
