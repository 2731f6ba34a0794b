package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface

/**
 * The email confirmation's "change" button; classId 3: the address dialog opens again.
 */
internal class ChatFragmentEmailChangeListener(private val classId: Int, private val fragment: ChatFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        // Any other classId only closes the dialog.
        if (classId == 3) fragment.onEmailTranscriptClick()
    }
}
