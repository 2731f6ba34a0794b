/*
 * Puts text back into a ChatFragment's input field when a dialog is cancelled, with the steps
 * chosen by classId. For QUESTION_BACK the pending chat's question is restored, and unless the
 * chat status is 5 or 6 its conversation row is deleted and the fragment's chat is cleared. Every
 * other classId restores the given text.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface

import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract

internal class ChatFragmentCancelListener( private val fragment: ChatFragment, private val text: String,  private val classId: Int) :
        DialogInterface.OnCancelListener {

    /**
     * Empty text is passed because the QUESTION_BACK branch reads the question from salesIQChat
     * and ignores text.
     */
    constructor(fragment: ChatFragment) : this(fragment, "", QUESTION_BACK)

    override fun onCancel(dialog: DialogInterface?) {
        when (classId) {
            QUESTION_BACK -> {
                // Text is written back only when no suggestions layout is shown; with suggestions
                // visible the field is left unchanged.
                if (fragment.currentSuggestionsLayout == null) {
                    fragment.setMessageInputFieldText(
                        fragment.chatViewHolder.msgEditText,
                        fragment.salesIQChat?.question
                    )
                }
                // A null chat gives a null status, which is neither 5 nor 6, so it also takes the
                // deletion branch.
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
                    // The chat is cleared only after the delete, because the delete reads chid
                    // from it.
                    fragment.salesIQChat = null
                } else {
                    fragment.salesIQChat?.question = ""
                }
            }
            // Classes 0, 1 and every other value restore the given text in the same way.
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

    private companion object {
        /** The classId of the start's consent dialog: the question goes back, the new chat goes. */
        const val QUESTION_BACK = -1
    }
}
