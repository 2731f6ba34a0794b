package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface

/**
 * Every classId does the same thing: it puts text back into the message field when no suggestions
 * layout is showing.
 */
internal class ChatFragmentCancelListener( private val fragment: ChatFragment, private val text: String,  private val classId: Int) :
        DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        when (classId) {
            0 -> {
                if (fragment.currentSuggestionsLayout == null) fragment.setMessageInputFieldText(fragment.chatViewHolder.msgEditText, text)
            }
            1 -> {
                if (fragment.currentSuggestionsLayout == null) fragment.setMessageInputFieldText(fragment.chatViewHolder.msgEditText, text)
            }
            else -> {
                if (fragment.currentSuggestionsLayout == null) fragment.setMessageInputFieldText(fragment.chatViewHolder.msgEditText, text)
            }
        }

    }
}
