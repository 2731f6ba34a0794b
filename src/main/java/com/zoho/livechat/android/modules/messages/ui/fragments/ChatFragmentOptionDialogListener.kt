/*
 * Handles option dialog buttons on the chat screen, the action being fixed by the type given at
 * construction: picking a file, emailing a transcript, ending the chat, going back, or finishing
 * the activity. The `which` argument is never checked, so any button of the dialog triggers the
 * action.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.velrolin.app.R
import com.zoho.livechat.android.api.CloseChat
import com.zoho.livechat.android.api.MissedVisitor
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.utils.MobilistenUtil

class ChatFragmentOptionDialogListener(
    private val type: Int,
    private val fragment: ChatFragment
) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            4 -> {
                dialog?.dismiss()
                // Asks for any openable file of any MIME type; the result comes back through the
                // fragment's filePickerResultLauncher.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "*/*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                fragment.filePickerResultLauncher.launch(intent)
            }
            3 -> {
                fragment.onEmailTranscriptClick()
            }
            0 -> {
                // Without internet nothing is closed and the dialog stays open, and a short toast
                // appears on the current activity.
                if (DeviceConfig.isConnectedToInternet()) {
                    // With no chat, only the menu refresh and dismiss happen.
                    if (fragment.salesIQChat != null) {
                        // Screenshot windows are removed first when screenshot mode is on.
                        if (MobilistenUtil.isTakeScreenshot) {
                            SalesIQApplicationManager.removeAllScreenshotWindows(true)
                        }
                        // An ongoing chat is closed; otherwise the visitor is reported as missed
                        if (fragment.salesIQChat?.status == 2) {
                            val closeChat = CloseChat(0)
                            // The close request's conversation id is set from the visitor id.
                            closeChat.conversationId = fragment.salesIQChat?.visitorid
                            closeChat.start()
                        } else {
                            val missedVisitor = MissedVisitor(fragment.salesIQChat?.visitorid, false)
                            missedVisitor.start()
                        }
                    }
                    // Makes the activity recreate its options menu after the chat is ended.
                    fragment.activity?.invalidateOptionsMenu()
                    dialog?.dismiss()
                } else {
                    Toast.makeText(
                        SalesIQApplicationManager.currentActivity,
                        R.string.livechat_common_nointernet, Toast.LENGTH_SHORT
                    ).show()
                }
            }
            1 -> {
                dialog?.dismiss()
                (fragment.activity as? ComponentActivity)?.onBackPressed()
            }
            // Type 2 and any unlisted type both finish the hosting activity.
            2 -> {
                fragment.activity?.finish()
            }
            else -> {
                fragment.activity?.finish()
            }
        }
    }
}
