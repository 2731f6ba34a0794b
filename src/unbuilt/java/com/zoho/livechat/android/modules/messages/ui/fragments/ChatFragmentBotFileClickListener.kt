/*
 * Handles a dialog click by dismissing the dialog and passing the stored message, which may be
 * null, to the fragment's onBotFileUploadCardClick. Every classId runs these same steps.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface

import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal class ChatFragmentBotFileClickListener(private val fragment: ChatFragment, private val message: Message?, private val classId: Int) :
        DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (classId) {
            0 -> {
                fragment.run {
                    // The dialog is closed before the upload card handling starts.
                    dialog?.dismiss()
                    fragment.onBotFileUploadCardClick(message)
                }
            }
            1 -> {
                fragment.run {
                    dialog?.dismiss()
                    fragment.onBotFileUploadCardClick(message)
                }
            }
            else -> {
                fragment.run {
                    dialog?.dismiss()
                    fragment.onBotFileUploadCardClick(message)
                }
            }
        }
    }
}
